/**
 * Puts this package's XML types and elements in one shared namespace.
 */
@XmlSchema(namespace = "http://sonatype.org/xsd/nexus-capabilities-plugin/rest/1.0")
package org.sonatype.nexus.capabilities.model;

import javax.xml.bind.annotation.XmlSchema;
