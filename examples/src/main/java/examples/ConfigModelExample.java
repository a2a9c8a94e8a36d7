package examples;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Method;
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
 * A key {@code <list>.<key>.<path>} addresses the element of that list with that key; any other key is
 * a property path of the root. A property the model lacks ends the run with exit code 2.
 */
public class ConfigModelExample
{
    private static final String NEXUS = "org.sonatype.nexus.configuration.model";

    private static final List<String> VERSIONS = Arrays.asList( "1.0.0", "1.0.1", "1.0.2", "1.0.3", "1.0.4", "1.0.5",
        "1.0.6", "1.0.7", "1.0.8", "2.0.0", "2.2.0", "2.5.0", "current" );

    /** List prefix, element class names (the first that the model has), key property. */
    private static final String[][] NEXUS_LISTS = {
        { "repositories", "CRepository", "id" },
        { "repositoryGroups", "CRepositoryGroup", "groupId" },
        { "repositoryGrouping.repositoryGroups", "CRepositoryGroup", "groupId" },
        { "repositoryGrouping.pathMappings", "CPathMappingItem,CGroupsSettingPathMappingItem,CGroupsSettingPathMapping", "id" },
        { "routing.groups.pathMapping.inclusions", "CProps", "key" },
        { "tasks", "CScheduledTask", "id" } };

    private static final String[][] SECURITY_LISTS = {
        { "users", "CUser", "userId" },
        { "roles", "CRole", "id" },
        { "repositoryTargetPrivileges", "CRepoTargetPrivilege", "id" },
        { "applicationPrivileges", "CApplicationPrivilege", "id" } };

    private static final String[][] JSECURITY_LISTS = {
        { "users", "CUser", "id" },
        { "roles", "CRole", "id" },
        { "privileges", "CPrivilege", "id" } };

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
        String[][] lists;
        if ( VERSIONS.contains( model ) )
        {
            String pkg = "current".equals( model ) ? NEXUS : NEXUS + ".v" + model.replace( '.', '_' );
            rootClass = pkg + ".Configuration";
            writerClass = pkg + ".io.xpp3.NexusConfigurationXpp3Writer";
            lists = NEXUS_LISTS;
        }
        else if ( "security".equals( model ) )
        {
            rootClass = "org.sonatype.nexus.configuration.security.model.Configuration";
            writerClass = "org.sonatype.nexus.configuration.security.model.io.xpp3.NexusSecurityConfigurationXpp3Writer";
            lists = SECURITY_LISTS;
        }
        else if ( "jsecurity".equals( model ) )
        {
            rootClass = "org.sonatype.jsecurity.model.v2_0_0.Configuration";
            writerClass = "org.sonatype.jsecurity.model.v2_0_0.io.xpp3.SecurityConfigurationXpp3Writer";
            lists = JSECURITY_LISTS;
        }
        else if ( "archetype-registry".equals( model ) )
        {
            rootClass = "org.apache.maven.archetype.registry.ArchetypeRegistry";
            writerClass = "org.apache.maven.archetype.registry.io.xpp3.ArchetypeRegistryXpp3Writer";
            lists = new String[0][];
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
            if ( !example.apply( root, lists, key, input.getProperty( key ) ) )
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
     * Applies one input key to the root, through a list element where the key starts with a list prefix.
     * Returns false where the model has no such property.
     */
    @SuppressWarnings( "unchecked" )
    private boolean apply( Object root, String[][] lists, String key, String value )
        throws Exception
    {
        String[] best = null;
        for ( String[] list : lists )
        {
            if ( key.startsWith( list[0] + "." ) && ( best == null || list[0].length() > best[0].length() ) )
            {
                best = list;
            }
        }
        if ( best == null )
        {
            return set( root, key.split( "\\." ), value );
        }
        String[] rest = key.substring( best[0].length() + 1 ).split( "\\.", 2 );
        if ( rest.length < 2 )
        {
            return false;
        }
        String elementName = best[0] + "." + rest[0];
        Object element = elements.get( elementName );
        if ( element == null )
        {
            String[] path = best[0].split( "\\." );
            Object owner = root;
            for ( int i = 0; i < path.length - 1 && owner != null; i++ )
            {
                owner = child( owner, path[i] );
            }
            Method getter = owner == null ? null : method( owner.getClass(), "get" + capitalise( path[path.length - 1] ), 0 );
            Class<?> elementType = elementType( root.getClass().getPackage().getName(), best[1] );
            if ( getter == null || elementType == null )
            {
                return false;
            }
            element = elementType.getConstructor().newInstance();
            if ( !set( element, new String[] { best[2] }, rest[0] ) )
            {
                return false;
            }
            ( (List<Object>) getter.invoke( owner ) ).add( element );
            elements.put( elementName, element );
        }
        return set( element, rest[1].split( "\\." ), value );
    }

    private static Class<?> elementType( String pkg, String names )
    {
        for ( String name : names.split( "," ) )
        {
            try
            {
                return Class.forName( pkg + "." + name );
            }
            catch ( ClassNotFoundException e )
            {
                // try the next name
            }
        }
        return null;
    }

    /** Sets the last segment's property; each inner segment takes the getter's value or a new instance. */
    private static boolean set( Object target, String[] path, String value )
        throws Exception
    {
        for ( int i = 0; i < path.length - 1; i++ )
        {
            target = child( target, path[i] );
            if ( target == null )
            {
                return false;
            }
        }
        Method setter = method( target.getClass(), "set" + capitalise( path[path.length - 1] ), 1 );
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
