/*
 * Tests the REST model beans from two sides. A parameterized test drives each list-bearing bean by
 * reflection through its add, remove and get methods, Java serialization and a null add. The other
 * tests marshal beans to XML with JAXB and back, checking nested objects and the xsi:type that
 * lets an untyped list item come back as its own class.
 */
package org.sonatype.nexus.rest.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.sonatype.security.rest.model.AuthenticationClientPermissions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UntypedPayloadTest
{
  /**
   * Ends in a dot so a short bean name can be appended for Class.forName.
   */
  private static final String PKG = "org.sonatype.nexus.rest.model.";

  /**
   * Wraps the value in a JAXBElement named 'data', so the bean is marshalled under that element
   * name, then unmarshals it by declared type; the XML text is left in out for callers to inspect.
   */
  private static <T> T roundTrip(final JAXBContext context, final Class<T> type, final T value,
                                 final StringWriter out) throws Exception
  {
    context.createMarshaller().marshal(new JAXBElement<>(new QName("data"), type, value), out);
    return context.createUnmarshaller().unmarshal(new StreamSource(new StringReader(out.toString())), type).getValue();
  }

  /**
   * Each list payload: a fresh list is empty, add and remove change it, it survives Java serialization with its
   * item, and add(null) names the element type (which must exist under that name).
   */
  @ParameterizedTest
  @CsvSource({
      "LogsListResourceResponse, Data, Data, LogsListResource",
      "NexusErrorResponse, Error, Errors, NexusError",
      "PrivilegeListResourceResponse, Data, Data, PrivilegeBaseStatusResource",
      "RepositoryContentClassListResourceResponse, Data, Data, RepositoryContentClassListResource",
      "RepositoryGroupListResourceResponse, Data, Data, RepositoryGroupListResource",
      "RepositoryListResourceResponse, Data, Data, RepositoryListResource",
      "RepositoryRouteListResourceResponse, Data, Data, RepositoryRouteListResource",
      "RepositoryStatusListResourceResponse, Data, Data, RepositoryStatusListResource",
      "RepositoryTargetListResourceResponse, Data, Data, RepositoryTargetListResource",
      "RoleListResourceResponse, Data, Data, RoleResource",
      "ScheduledServiceListResourceResponse, Data, Data, ScheduledServiceListResource",
      "ScheduledServiceTypeResourceResponse, Data, Data, ScheduledServiceTypeResource",
      "SearchResponse, Data, Data, NexusArtifact",
      "UserListResourceResponse, Data, Data, UserResource",
      "NFCResource, NfcContent, NfcContents, NFCRepositoryResource",
      "NFCRepositoryResource, NfcPath, NfcPaths, java.lang.String",
      "RepositoryGroupListResource, Repository, Repositories, RepositoryGroupMemberRepository",
      "RepositoryGroupResource, Repository, Repositories, RepositoryGroupMemberRepository",
      "RepositoryRouteListResource, Repository, Repositories, RepositoryRouteMemberRepository",
      "ScheduledServiceTypeResource, Property, Properties, ScheduledServiceTypePropertyResource",
      "ScheduledServiceWeeklyResource, RecurringDay, RecurringDay, java.lang.String",
      "PrivilegeBaseResource, Method, Method, java.lang.String",
      "StatusConfigurationValidationResponse, ValidationError, ValidationErrors, java.lang.String",
      "StatusConfigurationValidationResponse, ValidationWarning, ValidationWarnings, java.lang.String"
  })
  void listPayload(final String bean, final String item, final String list, final String element) throws Exception {
    // The columns are the bean, the singular used in add and remove, the plural used in the
    // getter, and the element type. For example, NexusErrorResponse, Error, Errors, NexusError
    // means addError, removeError and getErrors over NexusError.
    Class<?> type = Class.forName(PKG + bean);
    // A name with a dot, such as java.lang.String, is taken as fully qualified; the others are in
    // this package.
    Class<?> elementType = Class.forName(element.contains(".") ? element : PKG + element);
    Object payload = type.getConstructor().newInstance();
    // getMethod matches parameter types exactly, so add and remove must be declared with the
    // element type itself.
    Method add = type.getMethod("add" + item, elementType);
    Method remove = type.getMethod("remove" + item, elementType);
    Method get = type.getMethod("get" + list);
    // List equality compares only elements, so any empty list implementation passes.
    assertEquals(List.of(), get.invoke(payload));

    // Elements other than strings need a public no-argument constructor.
    Object value = elementType == String.class ? "x" : elementType.getConstructor().newInstance();
    add.invoke(payload, value);
    assertEquals(List.of(value), get.invoke(payload));

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Serialization needs the bean and its element to be Serializable. The copy is checked by size
    // and class, since the elements need not define equals.
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      out.writeObject(payload);
    }
    Object copy = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    assertEquals(1, ((List<?>) get.invoke(copy)).size());
    assertInstanceOf(elementType, ((List<?>) get.invoke(copy)).get(0));

    remove.invoke(payload, value);
    assertEquals(List.of(), get.invoke(payload));

    // The null goes inside an array because a bare null would be read as the whole argument array,
    // leaving the call with no arguments. A ClassCastException thrown inside add arrives wrapped
    // in InvocationTargetException.
    InvocationTargetException failure = assertThrows(InvocationTargetException.class,
        () -> add.invoke(payload, new Object[]{null}));
    assertInstanceOf(ClassCastException.class, failure.getCause());
    // The message must end with the element class name, for example java.lang.String.
    assertTrue(failure.getCause().getMessage().endsWith(elementType.getName()), failure.getCause().getMessage());
  }

  @Test
  void statusCarriesTheClientPermissions() throws Exception {
    StatusResource status = new StatusResource();
    status.setState("STARTED");
    status.setVersion("1.0");
    AuthenticationClientPermissions permissions = new AuthenticationClientPermissions();
    permissions.setLoggedIn(true);
    status.setClientPermissions(permissions);
    StringWriter out = new StringWriter();
    StatusResource back = roundTrip(JAXBContext.newInstance(StatusResource.class), StatusResource.class, status, out);
    // The fragment also requires that clientPermissions holds nothing but loggedIn when only that
    // is set.
    assertTrue(out.toString().contains("<clientPermissions><loggedIn>true</loggedIn></clientPermissions>"));
    assertEquals("STARTED", back.getState());
    assertEquals("1.0", back.getVersion());
    assertTrue(back.getClientPermissions().getLoggedIn());
  }

  @Test
  void repositoryDetailWithRemoteStorage() throws Exception {
    RepositoryResource repository = new RepositoryResource();
    repository.setId("central");
    repository.setName("Central");
    repository.setRepoType("proxy");
    RepositoryResourceRemoteStorage remote = new RepositoryResourceRemoteStorage();
    remote.setRemoteStorageUrl("http://127.0.0.1:8081/central/");
    RemoteConnectionSettings connection = new RemoteConnectionSettings();
    connection.setConnectionTimeout(30);
    remote.setConnectionSettings(connection);
    RemoteHttpProxySettings proxy = new RemoteHttpProxySettings();
    proxy.setProxyHostname("127.0.0.1");
    proxy.setProxyPort(3128);
    remote.setHttpProxySettings(proxy);
    repository.setRemoteStorage(remote);
    // A context built for RepositoryResource alone reaches the nested remote storage, connection
    // and proxy types through it.
    RepositoryResource back = roundTrip(JAXBContext.newInstance(RepositoryResource.class), RepositoryResource.class,
        repository, new StringWriter());
    assertEquals("central", back.getId());
    assertEquals("Central", back.getName());
    assertEquals("proxy", back.getRepoType());
    assertEquals("http://127.0.0.1:8081/central/", back.getRemoteStorage().getRemoteStorageUrl());
    assertEquals(30, back.getRemoteStorage().getConnectionSettings().getConnectionTimeout());
    assertEquals(3128, back.getRemoteStorage().getHttpProxySettings().getProxyPort());
  }

  @Test
  void untypedListItemsCarryTheirType() throws Exception {
    RepositoryListResourceResponse response = new RepositoryListResourceResponse();
    RepositoryListResource item = new RepositoryListResource();
    item.setId("releases");
    response.addData(item);
    // RepositoryListResource is listed explicitly because the response's list is untyped and gives
    // JAXB no static path to it.
    JAXBContext context = JAXBContext.newInstance(RepositoryListResourceResponse.class, RepositoryListResource.class);
    StringWriter out = new StringWriter();
    RepositoryListResourceResponse back = roundTrip(context, RepositoryListResourceResponse.class, response, out);
    // The item is marked with xsi:type 'repositoryListResource' so unmarshalling rebuilds that
    // class.
    assertTrue(out.toString().contains("xsi:type=\"repositoryListResource\""));
    // The cast is needed because getData returns untyped items.
    assertEquals("releases", ((RepositoryListResource) back.getData().get(0)).getId());
  }
}
