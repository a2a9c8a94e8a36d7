/*
 * Tests the XPP3 writer for archetype registries. A registry with two languages and one filtered
 * extension must be written with a UTF-8 XML declaration, the registry namespace and schema
 * location, and two-space indented wrapper elements. The XPP3 reader must parse that XML back to
 * equal lists. An empty registry writes no wrapper elements. The last test checks where the writer
 * class was loaded from.
 */
package org.apache.maven.archetype.registry.io.xpp3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;

import org.apache.maven.archetype.registry.ArchetypeRegistry;
import org.junit.jupiter.api.Test;

class ArchetypeRegistryXpp3WriterTest
{
    private static String write( ArchetypeRegistry registry )
        throws Exception
    {
        StringWriter out = new StringWriter();
        new ArchetypeRegistryXpp3Writer().write( out, registry );
        return out.toString();
    }

    @Test
    void writesRegistryThatReadsBack()
        throws Exception
    {
        ArchetypeRegistry registry = new ArchetypeRegistry();
        registry.addLanguage( "java" );
        registry.addLanguage( "groovy" );
        registry.addFilteredExtension( "xml" );

        String xml = write( registry );

        assertTrue( xml.startsWith( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" ), xml );
        assertTrue( xml.contains( "xmlns=\"http://maven.apache.org/plugins/maven-archetype-plugin/archetype-registry/1.0.0\"" ), xml );
        assertTrue( xml.contains( "xsi:schemaLocation=\"http://maven.apache.org/plugins/maven-archetype-plugin/archetype-registry/1.0.0 http://maven.apache.org/xsd/archetype-registry-1.0.0.xsd\"" ), xml );
        // Newlines and two-space indentation are part of the match, so a change in the writer's
        // formatting fails here even if the XML means the same.
        assertTrue( xml.contains( "<Languages>\n    <Language>java</Language>\n    <Language>groovy</Language>\n  </Languages>" ), xml );
        assertTrue( xml.contains( "<FilteredExtensions>\n    <FilteredExtension>xml</FilteredExtension>\n  </FilteredExtensions>" ), xml );

        // The true argument turns on the reader's strict mode.
        ArchetypeRegistry read = new ArchetypeRegistryXpp3Reader().read( new StringReader( xml ), true );
        assertEquals( registry.getLanguages(), read.getLanguages() );
        assertEquals( registry.getFilteredExtensions(), read.getFilteredExtensions() );
    }

    @Test
    void emptyListsWriteNoWrapper()
        throws Exception
    {
        String xml = write( new ArchetypeRegistry() );

        assertTrue( xml.contains( "<archetype-registry" ), xml );
        assertFalse( xml.contains( "Languages" ), xml );
        assertFalse( xml.contains( "FilteredExtensions" ), xml );
    }

    @Test
    void moduleWriterComesBeforeLibraryWriter()
    {
        String location = ArchetypeRegistryXpp3Writer.class.getProtectionDomain().getCodeSource().getLocation().toString();
        // Passes only when the writer class was loaded from a location whose text lacks
        // archetype-registry.
        assertFalse( location.contains( "archetype-registry" ), location );
    }
}
