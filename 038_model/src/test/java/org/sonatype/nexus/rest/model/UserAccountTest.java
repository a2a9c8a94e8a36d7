/*
 * Round-trips a UserAccount through JAXB under a 'userAccount' element. It then checks that a null
 * first name is left out of the XML entirely and reads back as null.
 */
package org.sonatype.nexus.rest.model;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

class UserAccountTest
{
  @Test
  void accountRoundTripLeavesOutNullValues() throws Exception {
    UserAccount account = new UserAccount();
    account.setUserId("admin");
    account.setFirstName("Ada");
    account.setLastName("Lovelace");
    account.setEmail("admin@127.0.0.1");
    JAXBContext context = JAXBContext.newInstance(UserAccount.class);
    StringWriter out = new StringWriter();
    // The JAXBElement wrapper supplies the root element name for the bean.
    context.createMarshaller().marshal(new JAXBElement<>(new QName("userAccount"), UserAccount.class, account), out);
    UserAccount back = context.createUnmarshaller()
        .unmarshal(new StreamSource(new StringReader(out.toString())), UserAccount.class).getValue();
    assertEquals("admin", back.getUserId());
    assertEquals("Ada", back.getFirstName());
    assertEquals("Lovelace", back.getLastName());
    assertEquals("admin@127.0.0.1", back.getEmail());

    account.setFirstName(null);
    // A fresh writer keeps the first document's text out of the second check.
    out = new StringWriter();
    context.createMarshaller().marshal(new JAXBElement<>(new QName("userAccount"), UserAccount.class, account), out);
    // A null field produces no element at all, not an empty one, so the name must be absent from
    // the text.
    assertFalse(out.toString().contains("firstName"));
    assertNull(context.createUnmarshaller()
        .unmarshal(new StreamSource(new StringReader(out.toString())), UserAccount.class).getValue().getFirstName());
  }
}
