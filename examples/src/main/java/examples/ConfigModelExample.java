package examples;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Plays the host of the configuration models: builds the model named on the command line from a small
 * properties file and writes it with that model's own writer to standard output.
 * <p>
 * Usage: {@code ConfigModelExample <model> <input.properties>}, where model is one of the configuration
 * versions (1.0.0 ... 1.0.8, 2.0.0, 2.2.0, 2.5.0, current), security, jsecurity or archetype-registry.
 * A key is a property path of the root; in it, a list of beans is followed by an element's key, as in
 * {@code <list>.<key>.<path>}, at any depth. A property the model lacks ends the run with exit code 2.
 */
public class ConfigModelExample
{
    private static final String NEXUS = "org.sonatype.nexus.configuration.model";

    private static final List<String> VERSIONS = Arrays.asList( "1.0.0", "1.0.1", "1.0.2", "1.0.3", "1.0.4", "1.0.5",
        "1.0.6", "1.0.7", "1.0.8", "2.0.0", "2.2.0", "2.5.0", "current" );

    private final Map<String, Object> elements = new HashMap<>();

    public static void main( String[] args )
        throws Exception
    {
        if ( args.length != 2 )
        {
            System.err.println( "usage: ConfigModelExample <model> <input.properties>" );
            System.err.println( "model: " + String.join( ", ", VERSIONS ) + ", security, jsecurity, archetype-registry" );
            System.exit( 1 );
        }
        String model = args[0];
        String rootClass;
        String writerClass;
        if ( VERSIONS.contains( model ) )
        {
            String pkg = "current".equals( model ) ? NEXUS : NEXUS + ".v" + model.replace( '.', '_' );
            rootClass = pkg + ".Configuration";
            writerClass = pkg + ".io.xpp3.NexusConfigurationXpp3Writer";
        }
        else if ( "security".equals( model ) )
        {
            rootClass = "org.sonatype.nexus.configuration.security.model.Configuration";
            writerClass = "org.sonatype.nexus.configuration.security.model.io.xpp3.NexusSecurityConfigurationXpp3Writer";
        }
        else if ( "jsecurity".equals( model ) )
        {
            rootClass = "org.sonatype.jsecurity.model.v2_0_0.Configuration";
            writerClass = "org.sonatype.jsecurity.model.v2_0_0.io.xpp3.SecurityConfigurationXpp3Writer";
        }
        else if ( "archetype-registry".equals( model ) )
        {
            rootClass = "org.apache.maven.archetype.registry.ArchetypeRegistry";
            writerClass = "org.apache.maven.archetype.registry.io.xpp3.ArchetypeRegistryXpp3Writer";
        }
        else
        {
            System.err.println( "unknown model " + model );
            System.exit( 1 );
            return;
        }

        Properties input = new Properties();
        try ( InputStream in = new FileInputStream( args[1] ) )
        {
            input.load( in );
        }

        Class<?> type = Class.forName( rootClass );
        Object root = type.getConstructor().newInstance();
        try
        {
            String version = (String) type.getField( "MODEL_VERSION" ).get( null );
            type.getMethod( "setVersion", String.class ).invoke( root, version );
        }
        catch ( NoSuchFieldException | NoSuchMethodException e )
        {
            // this model has no version
        }

        ConfigModelExample example = new ConfigModelExample();
        for ( String key : new TreeSet<>( input.stringPropertyNames() ) )
        {
            if ( !example.apply( root, key.split( "\\." ), input.getProperty( key ) ) )
            {
                System.err.println( "model " + model + " has no property " + key );
                System.exit( 2 );
            }
        }

        Class<?> writerType = Class.forName( writerClass );
        Writer out = new OutputStreamWriter( System.out, StandardCharsets.UTF_8 );
        writerType.getMethod( "write", Writer.class, type ).invoke( writerType.getConstructor().newInstance(), out, root );
        out.flush();
    }

    /**
     * Applies one input key: each segment is a property of the object reached so far; a segment naming a list of
     * beans is followed by the key of its element. Returns false where the model has no such property.
     */
    boolean apply( Object root, String[] path, String value )
        throws Exception
    {
        Object target = root;
        int last = path.length - 1;
        for ( int i = 0; i < last && target != null; i++ )
        {
            Class<?> elementType = elementType( target.getClass(), path[i] );
            if ( elementType == null || elementType == String.class )
            {
                target = child( target, path[i] );
            }
            else if ( ++i < last )
            {
                target = element( target, path[i - 1], path[i], elementType, join( path, i ) );
            }
            else
            {
                return false;
            }
        }
        if ( target == null )
        {
            return false;
        }
        Class<?> elementType = elementType( target.getClass(), path[last] );
        if ( elementType == null || elementType == String.class )
        {
            return set( target, path[last], value );
        }
        // a list of beans given keys only: one element per key
        for ( String key : value.split( "," ) )
        {
            element( target, path[last], key.trim(), elementType, join( path, last ) + "." + key.trim() );
        }
        return true;
    }

    private static String join( String[] path, int last )
    {
        return String.join( ".", Arrays.copyOfRange( path, 0, last + 1 ) );
    }

    /** The element of the owner's list with that key: made on first use, its key property set, and added. */
    @SuppressWarnings( "unchecked" )
    private Object element( Object owner, String list, String key, Class<?> type, String name )
        throws Exception
    {
        Object element = elements.get( name );
        if ( element == null )
        {
            element = type.getConstructor().newInstance();
            set( element, keyProperty( type ), key );
            ( (List<Object>) method( owner.getClass(), "get" + capitalise( list ), 0 ).invoke( owner ) ).add( element );
            elements.put( name, element );
        }
        return element;
    }

    /**
     * The element type of the owner's list property: the getter's type argument, else (older models) the parameter
     * of its adder; text for a list with neither. Null where the property is no list.
     */
    private static Class<?> elementType( Class<?> owner, String name )
    {
        Method getter = method( owner, "get" + capitalise( name ), 0 );
        if ( getter == null || getter.getReturnType() != List.class )
        {
            return null;
        }
        if ( getter.getGenericReturnType() instanceof ParameterizedType )
        {
            return (Class<?>) ( (ParameterizedType) getter.getGenericReturnType() ).getActualTypeArguments()[0];
        }
        String singular = name.endsWith( "ies" ) ? name.substring( 0, name.length() - 3 ) + "y"
                        : name.substring( 0, name.length() - 1 );
        Method adder = method( owner, "add" + capitalise( singular ), 1 );
        return adder == null ? String.class : adder.getParameterTypes()[0];
    }

    /** The property an element's key sets: id, else the first text property ending in Id, else the first one. */
    private static String keyProperty( Class<?> type )
    {
        String first = null;
        for ( Class<?> declaring = type; declaring != Object.class; declaring = declaring.getSuperclass() )
        {
            for ( Field field : declaring.getDeclaredFields() )
            {
                if ( field.getType() == String.class && !Modifier.isStatic( field.getModifiers() ) )
                {
                    if ( field.getName().equals( "id" ) )
                    {
                        return "id";
                    }
                    if ( first == null || ( field.getName().endsWith( "Id" ) && !first.endsWith( "Id" ) ) )
                    {
                        first = field.getName();
                    }
                }
            }
        }
        return first;
    }

    /** Sets the property of the target. */
    private static boolean set( Object target, String name, String value )
        throws Exception
    {
        Method setter = method( target.getClass(), "set" + capitalise( name ), 1 );
        if ( setter == null )
        {
            return false;
        }
        setter.invoke( target, convert( setter.getParameterTypes()[0], value ) );
        return true;
    }

    private static Object child( Object target, String name )
        throws Exception
    {
        Method setter = method( target.getClass(), "set" + capitalise( name ), 1 );
        Method getter = method( target.getClass(), "get" + capitalise( name ), 0 );
        if ( setter == null || getter == null )
        {
            return null;
        }
        Object child = getter.invoke( target );
        if ( child == null )
        {
            try
            {
                child = setter.getParameterTypes()[0].getConstructor().newInstance();
            }
            catch ( NoSuchMethodException | InstantiationException e )
            {
                return null;
            }
            setter.invoke( target, child );
        }
        return child;
    }

    private static Method method( Class<?> type, String name, int parameters )
    {
        for ( Method method : type.getMethods() )
        {
            if ( method.getName().equals( name ) && method.getParameterCount() == parameters )
            {
                return method;
            }
        }
        return null;
    }

    private static Object convert( Class<?> type, String value )
    {
        if ( type == int.class )
        {
            return Integer.valueOf( value.trim() );
        }
        if ( type == long.class )
        {
            return Long.valueOf( value.trim() );
        }
        if ( type == boolean.class )
        {
            return Boolean.valueOf( value.trim() );
        }
        if ( type == Date.class )
        {
            return new Date( Long.parseLong( value.trim() ) );
        }
        if ( type == List.class )
        {
            List<String> list = new ArrayList<>();
            for ( String item : value.split( "," ) )
            {
                list.add( item.trim() );
            }
            return list;
        }
        return value;
    }

    private static String capitalise( String name )
    {
        return Character.toUpperCase( name.charAt( 0 ) ) + name.substring( 1 );
    }
}
