/*
 * Root of the version 1.0.1 configuration model, tying together security, global connection and
 * HTTP proxy settings, routing, repository grouping, and lists of repositories and repository
 * shadows. Sections that hold a single object start null and are filled only by their setters. The
 * two lists are built empty on first access, so getRepositories and getRepositoryShadows never
 * return null. The version field is separate from the MODEL_VERSION constant, and nothing here
 * copies one into the other.
 */
package org.sonatype.nexus.configuration.model.v1_0_1;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Configuration
    implements Serializable
{
    /**
     * Starts null; setVersion stores any string without comparing it to MODEL_VERSION.
     */
    private String version;

    /**
     * The default text contains a ${basedir} placeholder that this class keeps literally, with no
     * substitution here; the same holds for applicationLogDirectory.
     */
    private String workingDirectory = "${basedir}/nexus-work";

    private String applicationLogDirectory = "${basedir}/logs";

    /**
     * Security, both global settings, routing and repositoryGrouping have no default object, so
     * each getter returns null until its setter runs.
     */
    private CSecurity security;

    private CRemoteConnectionSettings globalConnectionSettings;

    private CRemoteHttpProxySettings globalHttpProxySettings;

    private CRouting routing;

    private List repositories;

    private List repositoryShadows;

    private CRepositoryGrouping repositoryGrouping;

    /**
     * A static constant, unlike the per-instance version field that is set through setVersion.
     */
    public static final String MODEL_VERSION = "1.0.1";

    public void addRepository( CRepository cRepository )
    {
        // Only a null argument fails this check, and it throws ClassCastException rather than
        // adding null to the list.
        if ( !(cRepository instanceof CRepository) )
        {
            throw new ClassCastException( "Configuration.addRepositories(cRepository) parameter must be instanceof " + CRepository.class.getName() );
        }
        this.getRepositories().add( cRepository );
    }

    public void addRepositoryShadow( CRepositoryShadow cRepositoryShadow )
    {
        if ( !(cRepositoryShadow instanceof CRepositoryShadow) )
        {
            throw new ClassCastException( "Configuration.addRepositoryShadows(cRepositoryShadow) parameter must be instanceof " + CRepositoryShadow.class.getName() );
        }
        this.getRepositoryShadows().add( cRepositoryShadow );
    }

    public String getApplicationLogDirectory()
    {
        return this.applicationLogDirectory;
    }

    public CRemoteConnectionSettings getGlobalConnectionSettings()
    {
        return this.globalConnectionSettings;
    }

    public CRemoteHttpProxySettings getGlobalHttpProxySettings()
    {
        return this.globalHttpProxySettings;
    }

    public List getRepositories()
    {
        // Because the list is created here, add and remove calls made before any setRepositories
        // call still have a list to work on.
        if ( this.repositories == null )
        {
            this.repositories = new ArrayList();
        }

        return this.repositories;
    }

    public CRepositoryGrouping getRepositoryGrouping()
    {
        return this.repositoryGrouping;
    }

    public List getRepositoryShadows()
    {
        if ( this.repositoryShadows == null )
        {
            this.repositoryShadows = new ArrayList();
        }

        return this.repositoryShadows;
    }

    public CRouting getRouting()
    {
        return this.routing;
    }

    public CSecurity getSecurity()
    {
        return this.security;
    }

    public String getVersion()
    {
        return this.version;
    }

    public String getWorkingDirectory()
    {
        return this.workingDirectory;
    }

    public void removeRepository( CRepository cRepository )
    {
        if ( !(cRepository instanceof CRepository) )
        {
            throw new ClassCastException( "Configuration.removeRepositories(cRepository) parameter must be instanceof " + CRepository.class.getName() );
        }
        // List.remove deletes the first element equal to the argument and ignores a missing one,
        // so removing the same repository twice is harmless.
        this.getRepositories().remove( cRepository );
    }

    public void removeRepositoryShadow( CRepositoryShadow cRepositoryShadow )
    {
        if ( !(cRepositoryShadow instanceof CRepositoryShadow) )
        {
            throw new ClassCastException( "Configuration.removeRepositoryShadows(cRepositoryShadow) parameter must be instanceof " + CRepositoryShadow.class.getName() );
        }
        this.getRepositoryShadows().remove( cRepositoryShadow );
    }

    public void setApplicationLogDirectory( String applicationLogDirectory )
    {
        this.applicationLogDirectory = applicationLogDirectory;
    }

    public void setGlobalConnectionSettings( CRemoteConnectionSettings globalConnectionSettings )
    {
        this.globalConnectionSettings = globalConnectionSettings;
    }

    public void setGlobalHttpProxySettings( CRemoteHttpProxySettings globalHttpProxySettings )
    {
        this.globalHttpProxySettings = globalHttpProxySettings;
    }

    /**
     * Keeps the caller's own list, so outside changes to it show here; null is allowed and becomes
     * a new empty list on the next get.
     */
    public void setRepositories( List repositories )
    {
        this.repositories = repositories;
    }

    public void setRepositoryGrouping( CRepositoryGrouping repositoryGrouping )
    {
        this.repositoryGrouping = repositoryGrouping;
    }

    public void setRepositoryShadows( List repositoryShadows )
    {
        this.repositoryShadows = repositoryShadows;
    }

    public void setRouting( CRouting routing )
    {
        this.routing = routing;
    }

    public void setSecurity( CSecurity security )
    {
        this.security = security;
    }

    public void setVersion( String version )
    {
        this.version = version;
    }

    public void setWorkingDirectory( String workingDirectory )
    {
        this.workingDirectory = workingDirectory;
    }

    /**
     * Defaults to "UTF-8" and is kept apart from each nested object's own modelEncoding, which
     * this class does not update.
     */
    private String modelEncoding = "UTF-8";

    public void setModelEncoding( String modelEncoding )
    {
        this.modelEncoding = modelEncoding;
    }

    public String getModelEncoding()
    {
        return this.modelEncoding;
    }


}
