/*
 * Checks the capability model's JAXB registry and the tag type. Each factory method must return a
 * fresh object of the expected class. A tag must marshal to namespaced XML and back, and Jackson
 * must round-trip it as JSON.
 */
package org.sonatype.nexus.capabilities.model;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;
import java.util.function.Supplier;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CapabilitiesModelTest
{
  private static final String NS = "http://sonatype.org/xsd/nexus-capabilities-plugin/rest/1.0";

  @Test
  void registryCreatesEachPayload() throws Exception {
    // Throws, and so fails the test, if JAXB cannot build a context from the registry's classes.
    JAXBContext.newInstance(ObjectFactory.class);
    ObjectFactory factory = new ObjectFactory();
    // Creators and types are paired by index, so both lists must keep the same order and length.
    List<Supplier<Object>> creators = List.of(factory::createCapabilityXO, factory::createPropertyXO,
        factory::createCapabilityStatusXO, factory::createTagXO, factory::createCapabilityTypeXO,
        factory::createFormFieldXO, factory::createSelectableEntryXO);
    List<Class<?>> types = List.of(CapabilityXO.class, PropertyXO.class, CapabilityStatusXO.class, TagXO.class,
        CapabilityTypeXO.class, FormFieldXO.class, SelectableEntryXO.class);
    for (int i = 0; i < types.size(); i++) {
      Object first = creators.get(i).get();
      assertSame(types.get(i), first.getClass());
      // A second call must give a different object, so the factory never hands back a shared
      // instance.
      assertNotSame(first, creators.get(i).get());
    }
  }

  @Test
  void tagIsWrittenInTheNamespaceWithUnqualifiedFields() throws Exception {
    TagXO tag = new TagXO();
    // The with-methods return the same tag, which lets the calls chain.
    assertSame(tag, tag.withKey("k").withValue("v"));
    JAXBContext context = JAXBContext.newInstance(ObjectFactory.class);
    StringWriter out = new StringWriter();
    context.createMarshaller().marshal(new JAXBElement<>(new QName(NS, "tag"), TagXO.class, tag), out);
    // Only the root element gets the namespace, bound to the ns2 prefix. The key and value
    // elements stay unqualified.
    assertTrue(out.toString().contains(
        "<ns2:tag xmlns:ns2=\"" + NS + "\"><key>k</key><value>v</value></ns2:tag>"), out.toString());
    TagXO back = context.createUnmarshaller()
        .unmarshal(new StreamSource(new StringReader(out.toString())), TagXO.class).getValue();
    assertEquals("k", back.getKey());
    assertEquals("v", back.getValue());
  }

  @Test
  void tagAsJson() throws Exception {
    ObjectMapper mapper = new ObjectMapper();
    String json = mapper.writeValueAsString(new TagXO().withKey("k").withValue("v"));
    // Jackson's output must list key before value and contain no other properties.
    assertEquals("{\"key\":\"k\",\"value\":\"v\"}", json);
    TagXO back = mapper.readValue(json, TagXO.class);
    assertEquals("k", back.getKey());
    assertEquals("v", back.getValue());
  }
}
