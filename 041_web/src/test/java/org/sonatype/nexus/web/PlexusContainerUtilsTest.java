/*
 * Starts a Plexus container through PlexusContainerUtils with index-based class path scanning and
 * autowiring, and checks that the container can find and look up itself as a component. It then
 * stops the container through the same utils instance, whose stopContainer takes no argument.
 */
package org.sonatype.nexus.web;

import org.codehaus.plexus.DefaultContainerConfiguration;
import org.codehaus.plexus.PlexusConstants;
import org.codehaus.plexus.PlexusContainer;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class PlexusContainerUtilsTest
{
    @Test
    public void startsContainerWithComponentsAndStopsIt()
        throws Exception
    {
        PlexusContainerUtils utils = new PlexusContainerUtils();

        PlexusContainer container = utils.startContainer( new DefaultContainerConfiguration()
            .setClassPathScanning( PlexusConstants.SCANNING_INDEX ).setAutoWiring( true ) );

        assertTrue( container.hasComponent( PlexusContainer.class ) );
        assertNotNull( container.lookup( PlexusContainer.class ) );

        utils.stopContainer();
    }
}
