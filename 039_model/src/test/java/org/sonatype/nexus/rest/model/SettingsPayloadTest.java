/*
 * Marshals settings and configuration beans with one shared JAXB context, checking both the exact
 * XML shape of their lists and that values survive the trip back. Lists come in two layouts. Some
 * sit in a wrapper element with one named child per item, while nonProxyHosts repeats its own
 * element per item with no wrapper. Nested beans such as SMTP, REST API and proxy authentication
 * settings are read back through their parents.
 */
package org.sonatype.nexus.rest.model;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SettingsPayloadTest
{
  // one context over all 20 beans, as the host's REST layer builds it
  private static final JAXBContext CONTEXT = context();

  /**
   * Builds the shared context. JAXBContext.newInstance throws a checked exception that a static
   * field initializer cannot, so any failure becomes an IllegalStateException during class
   * initialization.
   */
  private static JAXBContext context() {
    try {
      return JAXBContext.newInstance(AuthenticationSettings.class, ErrorReportRequestDTO.class,
          ErrorReportingSettings.class, GlobalConfigurationResource.class, LogConfigResource.class,
          PrivilegeResource.class, RemoteConnectionSettings.class, RemoteHttpProxySettings.class,
          RepositoryBaseResource.class, RepositoryDependentStatusResource.class, RepositoryGroupMemberRepository.class,
          RepositoryRouteMemberRepository.class, RepositoryRouteResource.class, RepositoryStatusResource.class,
          RepositoryTargetResource.class, RestApiSettings.class, ScheduledServiceBaseResource.class,
          SmtpSettings.class, SmtpSettingsResource.class, SystemNotificationSettings.class);
    }
    catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * getClass() is typed Class<? extends T>, so it is cast to Class<T> for the JAXBElement; every
   * bean is written under a 'data' element.
   */
  @SuppressWarnings("unchecked")
  private static <T> String xml(final T bean) throws Exception {
    StringWriter out = new StringWriter();
    CONTEXT.createMarshaller().marshal(new JAXBElement<>(new QName("data"), (Class<T>) bean.getClass(), bean), out);
    return out.toString();
  }

  /**
   * Reads by declared type, the counterpart of xml().
   */
  private static <T> T read(final String xml, final Class<T> type) throws Exception {
    return CONTEXT.createUnmarshaller().unmarshal(new StreamSource(new StringReader(xml)), type).getValue();
  }

  @Test
  void globalSettings() throws Exception {
    GlobalConfigurationResource global = new GlobalConfigurationResource();
    SmtpSettings smtp = new SmtpSettings();
    smtp.setHost("127.0.0.1");
    smtp.setPort(2525);
    global.setSmtpSettings(smtp);
    RestApiSettings rest = new RestApiSettings();
    rest.setBaseUrl("http://127.0.0.1:8081/");
    global.setGlobalRestApiSettings(rest);
    global.setSecurityRealms(new ArrayList<>(List.of("local-users", "local-roles")));
    RemoteHttpProxySettings proxy = new RemoteHttpProxySettings();
    proxy.setProxyHostname("127.0.0.1");
    proxy.setNonProxyHosts(new ArrayList<>(List.of("a", "b")));
    AuthenticationSettings authentication = new AuthenticationSettings();
    authentication.setUsername("proxy-user");
    proxy.setAuthentication(authentication);
    global.setGlobalHttpProxySettings(proxy);

    String xml = xml(global);
    // Realms are wrapped in securityRealms, with one securityRealmItem per entry in list order.
    assertTrue(xml.contains("<securityRealms><securityRealmItem>local-users</securityRealmItem>"
        + "<securityRealmItem>local-roles</securityRealmItem></securityRealms>"), xml);
    // nonProxyHosts has no wrapper: the element repeats once per host.
    assertTrue(xml.contains("<nonProxyHosts>a</nonProxyHosts><nonProxyHosts>b</nonProxyHosts>"), xml);
    GlobalConfigurationResource back = read(xml, GlobalConfigurationResource.class);
    assertEquals("127.0.0.1", back.getSmtpSettings().getHost());
    assertEquals(2525, back.getSmtpSettings().getPort());
    assertEquals("http://127.0.0.1:8081/", back.getGlobalRestApiSettings().getBaseUrl());
    // Both lists come back in order, with equal elements.
    assertEquals(List.of("local-users", "local-roles"), back.getSecurityRealms());
    assertEquals(List.of("a", "b"), back.getGlobalHttpProxySettings().getNonProxyHosts());
    assertEquals("proxy-user", back.getGlobalHttpProxySettings().getAuthentication().getUsername());
  }

  @Test
  void wrappersNameTheirItems() throws Exception {
    RepositoryRouteResource route = new RepositoryRouteResource();
    RepositoryRouteMemberRepository member = new RepositoryRouteMemberRepository();
    member.setId("releases");
    route.setRepositories(List.of(member));
    // Each wrapper has its own item name: repository here, then dependentRepoItem, pattern,
    // scheduled-task-property and method below.
    assertTrue(xml(route).contains("<repositories><repository><id>releases</id>"));

    RepositoryStatusResource status = new RepositoryStatusResource();
    RepositoryDependentStatusResource dependent = new RepositoryDependentStatusResource();
    dependent.setId("group");
    status.setDependentRepos(List.of(dependent));
    assertTrue(xml(status).contains("<dependentRepos><dependentRepoItem><id>group</id>"));

    RepositoryTargetResource target = new RepositoryTargetResource();
    target.setPatterns(List.of(".*"));
    assertTrue(xml(target).contains("<patterns><pattern>.*</pattern></patterns>"));

    ScheduledServiceBaseResource task = new ScheduledServiceBaseResource();
    task.setProperties(List.of(new ScheduledServicePropertyResource()));
    // A property bean with nothing set is written as an empty, self-closing element.
    assertTrue(xml(task).contains("<properties><scheduled-task-property/></properties>"));

    PrivilegeResource privilege = new PrivilegeResource();
    // The setter is singular, but the XML uses a methods wrapper with one method element per
    // entry.
    privilege.setMethod(List.of("read", "create"));
    assertTrue(xml(privilege).contains("<methods><method>read</method><method>create</method></methods>"));
  }

  @Test
  void plainBeansRoundTrip() throws Exception {
    LogConfigResource log = new LogConfigResource();
    log.setRootLoggerLevel("DEBUG");
    // Each plain bean is read back through the same shared context.
    assertEquals("DEBUG", read(xml(log), LogConfigResource.class).getRootLoggerLevel());

    SmtpSettingsResource smtp = new SmtpSettingsResource();
    smtp.setHost("127.0.0.1");
    smtp.setTestEmail("test@127.0.0.1");
    SmtpSettingsResource smtpBack = read(xml(smtp), SmtpSettingsResource.class);
    assertEquals("127.0.0.1", smtpBack.getHost());
    assertEquals("test@127.0.0.1", smtpBack.getTestEmail());

    ErrorReportRequestDTO request = new ErrorReportRequestDTO();
    request.setTitle("crash");
    request.setSaveErrorReportingSettings(true);
    ErrorReportingSettings settings = new ErrorReportingSettings();
    settings.setJiraUsername("reporter");
    request.setErrorReportingSettings(settings);
    ErrorReportRequestDTO requestBack = read(xml(request), ErrorReportRequestDTO.class);
    assertEquals("crash", requestBack.getTitle());
    assertTrue(requestBack.getSaveErrorReportingSettings());
    // The nested reporting settings come back through the request that holds them.
    assertEquals("reporter", requestBack.getErrorReportingSettings().getJiraUsername());
  }
}
