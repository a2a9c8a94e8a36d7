package examples;

import org.codehaus.plexus.DefaultContainerConfiguration;
import org.codehaus.plexus.PlexusConstants;
import org.codehaus.plexus.PlexusContainer;
import org.sonatype.nexus.web.PlexusContainerUtils;

/**
 * Plays a web host's bootstrap (041): starts a Plexus container through {@link PlexusContainerUtils}, tells for each
 * role class named on the command line whether the container has it and looks it up, then stops the container.
 */
public class PlexusExample
{
    public static void main( String[] args )
        throws Exception
    {
        PlexusContainerUtils utils = new PlexusContainerUtils();
        PlexusContainer container = utils.startContainer( new DefaultContainerConfiguration()
            .setClassPathScanning( PlexusConstants.SCANNING_INDEX ).setAutoWiring( true ) );

        try
        {
            for ( String role : args )
            {
                Class<?> type = Class.forName( role );
                boolean has = container.hasComponent( type );
                System.out.println( "hasComponent(" + role + ")=" + has );
                if ( has )
                {
                    System.out.println( "lookup(" + role + ")=" + container.lookup( type ).getClass().getName() );
                }
            }
        }
        finally
        {
            utils.stopContainer();
        }
        System.out.println( "stopped" );
    }
}
