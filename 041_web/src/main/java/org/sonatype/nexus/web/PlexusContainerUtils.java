/*
 * Keeps a single Plexus container built from the given configuration so it can later be stopped;
 * stopContainer relies on a prior startContainer call.
 */
package org.sonatype.nexus.web;

import org.codehaus.plexus.ContainerConfiguration;
import org.codehaus.plexus.DefaultPlexusContainer;
import org.codehaus.plexus.PlexusContainer;
import org.codehaus.plexus.PlexusContainerException;

public class PlexusContainerUtils
{
    private PlexusContainer container;

    public PlexusContainer startContainer( final ContainerConfiguration configuration )
        throws PlexusContainerException
    {
        container = new DefaultPlexusContainer( configuration );

        return container;
    }

    public void stopContainer()
    {
        container.dispose();
        // Dropping the reference means another stop requires a fresh start first.
        container = null;
    }
}
