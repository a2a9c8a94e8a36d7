/*
 * Uses JAXB field access, yet has no fields, so it maps no elements.
 */
package org.sonatype.nexus.capabilities.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class CapabilityTypeXO
{
}
