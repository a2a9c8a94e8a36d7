/*
 * Serializes an ArchetypeRegistry to indented XML through an XmlPull MXSerializer. The public
 * write method configures the serializer on the caller's Writer, opens the document with the
 * registry's own encoding, hands the serializer to writeArchetypeRegistry for the root element and
 * its children, then ends the document.
 */
package org.apache.maven.archetype.registry.io.xpp3;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

import org.apache.maven.archetype.registry.ArchetypeRegistry;
import org.codehaus.plexus.util.xml.pull.MXSerializer;
import org.codehaus.plexus.util.xml.pull.XmlSerializer;

public class ArchetypeRegistryXpp3Writer {

    /**
     * Tags are started and ended with a null namespace, so element names are written without a
     * prefix.
     */
    private static final String NAMESPACE = null;
    public void write( Writer writer, ArchetypeRegistry archetypeRegistry )
        throws IOException {
        XmlSerializer serializer = new MXSerializer();
        serializer.setProperty( "http://xmlpull.org/v1/doc/properties.html#serializer-indentation", "  " );
        serializer.setProperty( "http://xmlpull.org/v1/doc/properties.html#serializer-line-separator", "\n" );
        serializer.setOutput( writer );
        // A null standalone argument leaves the standalone flag out of the XML declaration.
        serializer.startDocument( archetypeRegistry.getModelEncoding(), null );
        writeArchetypeRegistry( archetypeRegistry, "archetype-registry", serializer );
        serializer.endDocument();
    }

    private void writeArchetypeRegistry( ArchetypeRegistry archetypeRegistry, String tagName,
                                         XmlSerializer serializer )
        throws IOException {
        // Prefixes are bound before the root startTag so their namespace declarations are emitted
        // on the root element.
        serializer.setPrefix( "", "http://maven.apache.org/plugins/maven-archetype-plugin/archetype-registry/1.0.0" );
        serializer.setPrefix( "xsi", "http://www.w3.org/2001/XMLSchema-instance" );
        serializer.startTag( NAMESPACE, tagName );
        serializer.attribute( "", "xsi:schemaLocation",
                              "http://maven.apache.org/plugins/maven-archetype-plugin/archetype-registry/1.0.0 http://maven.apache.org/xsd/archetype-registry-1.0.0.xsd" );
        // A null or empty list skips the wrapper entirely; for example, languages
        // ["java","groovy"] give a Languages element holding two Language elements in list order.
        if ( archetypeRegistry.getLanguages() != null && archetypeRegistry.getLanguages().size() > 0 ) {
            serializer.startTag( NAMESPACE, "Languages" );
            for ( Iterator iter = archetypeRegistry.getLanguages().iterator(); iter.hasNext(); ) {
                // Each entry is cast to String, so a non-String entry throws ClassCastException.
                String language = (String) iter.next();

                {
                    serializer.startTag( NAMESPACE, "Language" ).text( language ).endTag( NAMESPACE, "Language" );
                }
            }
            serializer.endTag( NAMESPACE, "Languages" );
        }
        // Filtered extensions follow the same rule and are always written after Languages.
        if ( archetypeRegistry.getFilteredExtensions() != null && archetypeRegistry.getFilteredExtensions().size() > 0 ) {
            serializer.startTag( NAMESPACE, "FilteredExtensions" );
            for ( Iterator iter = archetypeRegistry.getFilteredExtensions().iterator(); iter.hasNext(); ) {
                String filteredExtension = (String) iter.next();

                {
                    serializer.startTag( NAMESPACE, "FilteredExtension" ).text( filteredExtension ).endTag( NAMESPACE, "FilteredExtension" );
                }
            }
            serializer.endTag( NAMESPACE, "FilteredExtensions" );
        }
        serializer.endTag( NAMESPACE, tagName );
    }
}
