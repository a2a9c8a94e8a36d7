/*
 * Drives every versioned configuration writer through reflection, loading each one by a class name
 * built from a version label. This lets one list cover all the model packages. One parameterised
 * test writes a minimal configuration for each version and checks the header, the indentation and
 * the version string. Another test checks byte output in the configuration's own encoding. The
 * element-writer test runs each private writer on a fresh bean and on a bean filled by fill, then
 * compares the text.
 */
package org.sonatype.nexus.configuration.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.codehaus.plexus.util.xml.pull.MXSerializer;
import org.codehaus.plexus.util.xml.pull.XmlSerializer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * The 13 configuration writers: the public write calls of each version, and every private element writer
 * with a fresh bean (all omit-defaults, nothing written) and with a bean filled from the test's own values
 * (each value written).
 */
class NexusConfigurationXpp3WritersTest
{
    /**
     * Lists the package suffixes. The empty label stands for the base package, whose model version
     * is expected to be 2.7.0.
     */
    private static final List<String> VERSIONS = Arrays.asList( "v1_0_0", "v1_0_1", "v1_0_2", "v1_0_3", "v1_0_4",
        "v1_0_5", "v1_0_6", "v1_0_7", "v1_0_8", "v2_0_0", "v2_2_0", "v2_5_0", "" );

    private static String pkg( String version )
    {
        // Appends the label as a subpackage, so v1_0_3 gives ...configuration.model.v1_0_3. The
        // empty label leaves the base package unchanged.
        return "org.sonatype.nexus.configuration.model" + ( version.isEmpty() ? "" : "." + version );
    }

    private static Class<?> writerClass( String version )
        throws ClassNotFoundException
    {
        return Class.forName( pkg( version ) + ".io.xpp3.NexusConfigurationXpp3Writer" );
    }

    static Stream<String> versions()
    {
        return VERSIONS.stream();
    }

    @ParameterizedTest
    @MethodSource( "versions" )
    void writesConfigurationOfEachVersion( String version )
        throws Exception
    {
        Class<?> type = Class.forName( pkg( version ) + ".Configuration" );
        Object configuration = type.getConstructor().newInstance();
        String modelVersion = (String) type.getField( "MODEL_VERSION" ).get( null );
        type.getMethod( "setVersion", String.class ).invoke( configuration, modelVersion );
        Object repository = Class.forName( pkg( version ) + ".CRepository" ).getConstructor().newInstance();
        repository.getClass().getMethod( "setId", String.class ).invoke( repository, "central" );
        ( (List<Object>) type.getMethod( "getRepositories" ).invoke( configuration ) ).add( repository );

        StringWriter out = new StringWriter();
        // Looks up write(Writer, Configuration) for this version's bean type and calls it on a new
        // writer instance.
        writerClass( version ).getMethod( "write", Writer.class, type ).invoke( writerClass( version ).getConstructor().newInstance(), out, configuration );

        String xml = out.toString();
        // The writer must emit two-space indentation and newline separators, with version as the
        // first child element.
        assertTrue( xml.startsWith( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<nexusConfiguration>\n  <version>" + modelVersion + "</version>\n" ), xml );
        assertTrue( xml.contains( "<repositories>\n    <repository>\n      <id>central</id>\n" ), xml );
        // Ties the constant to the package label: v2_5_0 drops the v to give 2_5_0, which then
        // becomes 2.5.0.
        assertEquals( version.isEmpty() ? "2.7.0" : version.substring( 1 ).replace( '_', '.' ), modelVersion );
    }

    @Test
    void streamIsEncodedWithModelEncoding()
        throws Exception
    {
        Configuration configuration = new Configuration();
        // The OutputStream overload is expected to encode with this setting and to name it in the
        // XML declaration.
        configuration.setModelEncoding( "ISO-8859-1" );
        CRepository repository = new CRepository();
        repository.setName( "Z\u00fcrich" );
        configuration.getRepositories().add( repository );

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new org.sonatype.nexus.configuration.model.io.xpp3.NexusConfigurationXpp3Writer().write( out, configuration );

        // Decoding as ISO-8859-1 finds the name only if ü was written as its single Latin-1 byte.
        // UTF-8 would write two bytes, which decode as two other characters.
        String xml = new String( out.toByteArray(), StandardCharsets.ISO_8859_1 );
        assertTrue( xml.startsWith( "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>" ), xml );
        assertTrue( xml.contains( "<name>Z\u00fcrich</name>" ), xml );
    }

    static Stream<Arguments> elementWriters()
        throws Exception
    {
        List<Arguments> writers = new ArrayList<>();
        for ( String version : VERSIONS )
        {
            for ( Method method : writerClass( version ).getDeclaredMethods() )
            {
                // Keeps only the private element writers, which take a bean, a tag name and a
                // serializer. The private check excludes the public write overloads.
                if ( Modifier.isPrivate( method.getModifiers() ) && method.getName().startsWith( "write" )
                    && method.getParameterCount() == 3 )
                {
                    writers.add( Arguments.of( version + "." + method.getName(), method ) );
                }
            }
        }
        return writers.stream();
    }

    @ParameterizedTest( name = "{0}" )
    @MethodSource( "elementWriters" )
    void elementWriterLeavesOutDefaultsAndWritesValues( String name, Method method )
        throws Exception
    {
        Class<?> beanType = method.getParameterTypes()[0];
        Object fresh = beanType.getConstructor().newInstance();
        // Only the v2_5_0 configuration writer writes a version element for a fresh bean. Every
        // other writer, including the base package's writer (whose label starts with a dot), must
        // write just the empty tag.
        String expectedFresh = "v2_5_0.writeConfiguration".equals( name ) ? "<x>\n  <version>2.5.0</version>\n</x>" : "<x/>";
        // Normalises the self-closing tag in case the serializer writes a space before the slash.
        assertEquals( expectedFresh, write( method, fresh ).replace( "<x />", "<x/>" ) );

        Object filled = beanType.getConstructor().newInstance();
        Map<String, String> expected = fill( filled );
        String xml = write( method, filled ).replaceAll( "\n\\s*", "" );
        for ( Map.Entry<String, String> element : expected.entrySet() )
        {
            // Element names equal the bean property names, and the value must appear as the
            // element's whole text.
            assertTrue( xml.contains( "<" + element.getKey() + ">" + element.getValue() + "</" + element.getKey() + ">" ), element + " in " + xml );
        }
    }

    private static String write( Method method, Object bean )
        throws Exception
    {
        StringWriter out = new StringWriter();
        XmlSerializer serializer = new MXSerializer();
        serializer.setProperty( "http://xmlpull.org/v1/doc/properties.html#serializer-indentation", "  " );
        serializer.setProperty( "http://xmlpull.org/v1/doc/properties.html#serializer-line-separator", "\n" );
        serializer.setOutput( out );
        // The element writers are private, so reflection must lift the access check before
        // invoking them.
        method.setAccessible( true );
        method.invoke( method.getDeclaringClass().getConstructor().newInstance(), bean, "x", serializer );
        // Completes any pending output, such as a start tag that is still open, before the text is
        // read.
        serializer.flush();
        return out.toString().trim();
    }

    /** Sets every plain property to a value other than its omit-default; returns element name to text. */
    private static Map<String, String> fill( Object bean )
        throws Exception
    {
        Map<String, String> expected = new LinkedHashMap<>();
        int n = 0;
        for ( Method setter : bean.getClass().getMethods() )
        {
            // Skips anything that is not a setter and any setter with other than one argument. The
            // model encoding is left alone, so no element is expected for it.
            if ( !setter.getName().startsWith( "set" ) || setter.getParameterCount() != 1
                || setter.getName().equals( "setModelEncoding" ) )
            {
                continue;
            }
            // Lower-cases the first letter after set, so setProxyPolicy gives proxyPolicy.
            String property = Character.toLowerCase( setter.getName().charAt( 3 ) ) + setter.getName().substring( 4 );
            Class<?> type = setter.getParameterTypes()[0];
            // Counts every accepted setter, including list setters that have no branch below, so
            // each property gets a different value. The order from getMethods is unspecified, but
            // each value and its expectation are recorded together.
            n++;
            if ( type == String.class )
            {
                setter.invoke( bean, "s-" + property );
                expected.put( property, "s-" + property );
            }
            else if ( type == int.class )
            {
                // Offset from 7000 so no int is 0; for example, the fourth counted setter gets
                // 7004.
                setter.invoke( bean, 7000 + n );
                expected.put( property, String.valueOf( 7000 + n ) );
            }
            else if ( type == long.class )
            {
                setter.invoke( bean, 1000L * n );
                expected.put( property, String.valueOf( 1000L * n ) );
            }
            else if ( type == Date.class )
            {
                setter.invoke( bean, new Date( 1000L * n ) );
                expected.put( property, String.valueOf( 1000L * n ) );
            }
            else if ( type == boolean.class )
            {
                // Flips whatever value the bean starts with, so the new value always differs from
                // its default. The bean needs a matching is-getter, or the lookup throws.
                boolean value = !(Boolean) bean.getClass().getMethod( "is" + setter.getName().substring( 3 ) ).invoke( bean );
                setter.invoke( bean, value );
                expected.put( property, String.valueOf( value ) );
            }
            else if ( type == Object.class )
            {
                // Object properties get an Xpp3Dom tree with one child. The expected text is that
                // child's markup, not the wrapper's name.
                Xpp3Dom dom = new Xpp3Dom( "externalConfiguration" );
                Xpp3Dom policy = new Xpp3Dom( "repositoryPolicy" );
                policy.setValue( "RELEASE" );
                dom.addChild( policy );
                setter.invoke( bean, dom );
                expected.put( property, "<repositoryPolicy>RELEASE</repositoryPolicy>" );
            }
        }
        return expected;
    }
}
