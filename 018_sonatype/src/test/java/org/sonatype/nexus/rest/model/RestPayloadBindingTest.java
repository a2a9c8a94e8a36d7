/*
 * Round-trips two REST beans through JAXB with one context built over both classes. Each bean is
 * marshalled under a data element and read back as its declared type. The content class bean must
 * write its compatible types inside a compatibleTypes wrapper, one compatibleType element per
 * entry. The permissions bean must write each permission as a permission element inside
 * permissions. Both tests then check that each field they set survives the read.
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
import org.sonatype.security.rest.model.AuthenticationClientPermissions;
import org.sonatype.security.rest.model.ClientPermission;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RestPayloadBindingTest
{
  // one context over both beans, as the host's REST layer builds it
  private static <T> T roundTrip(final Class<T> type, final T value, final StringWriter out) throws Exception {
    JAXBContext context = JAXBContext.newInstance(RepositoryContentClassListResource.class,
        AuthenticationClientPermissions.class);
    // The JAXBElement supplies the data root name, which lets JAXB marshal a type that is not a
    // root element.
    context.createMarshaller().marshal(new JAXBElement<>(new QName("data"), type, value), out);
    // The given writer keeps the XML afterwards, so callers can check the text as well as the bean
    // read back.
    return context.createUnmarshaller().unmarshal(new StreamSource(new StringReader(out.toString())), type).getValue();
  }

  @Test
  void contentClassWritesItsCompatibleTypesWrapped() throws Exception {
    RepositoryContentClassListResource bean = new RepositoryContentClassListResource();
    bean.setContentClass("maven2");
    bean.setName("Maven2");
    bean.setGroupable(true);
    bean.setCompatibleTypes(new ArrayList<>(List.of("jar", "pom")));
    StringWriter out = new StringWriter();
    RepositoryContentClassListResource back = roundTrip(RepositoryContentClassListResource.class, bean, out);
    assertTrue(out.toString().contains(
        "<compatibleTypes><compatibleType>jar</compatibleType><compatibleType>pom</compatibleType></compatibleTypes>"));
    assertEquals("maven2", back.getContentClass());
    assertEquals("Maven2", back.getName());
    assertTrue(back.getGroupable());
    assertEquals(List.of("jar", "pom"), back.getCompatibleTypes());
  }

  @Test
  void clientPermissionsWriteEachPermission() throws Exception {
    AuthenticationClientPermissions bean = new AuthenticationClientPermissions();
    bean.setLoggedIn(true);
    bean.setLoggedInUsername("admin");
    bean.setPermissions(new ArrayList<>(List.of(new ClientPermission())));
    StringWriter out = new StringWriter();
    AuthenticationClientPermissions back = roundTrip(AuthenticationClientPermissions.class, bean, out);
    assertTrue(out.toString().contains("<loggedIn>true</loggedIn>"));
    // An empty ClientPermission is written as a self-closed permission element with no children.
    assertTrue(out.toString().contains("<permissions><permission/></permissions>"));
    assertTrue(back.getLoggedIn());
    assertEquals("admin", back.getLoggedInUsername());
    assertEquals(1, back.getPermissions().size());
  }
}
