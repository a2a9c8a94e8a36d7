package org.sonatype.nexus.configuration.model.v1_0_0;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Root of the configuration model. Scalar fields have defaults, object fields start null, and the
 * three repository lists are created empty on first access.
 */
public class Configuration
    implements Serializable
{

    /**
     * Starts null and is never filled from MODEL_VERSION automatically, so whoever builds the
     * model sets it.
     */
    private String version;

    /**
     * Holds the "${basedir}" placeholder literally; nothing in this class expands it.
     */
    private String workingDirectory = "${basedir}/nexus-work";

    private String applicationLogDirectory = "${basedir}/logs";

    /**
     * security, both global settings and routing are null until set, and their getters then return
     * null.
     */
    private CSecurity security;

    private CRemoteConnectionSettings globalConnectionSettings;

    private CRemoteHttpProxySettings globalHttpProxySettings;

    private CRouting routing;

    private List repositories;

    private List repositoryShadows;

    private List repositoryGroups;

    /**
     * The two constants differ: "1.0.0" has three parts and MODEL_VERSION_SWX "1.0" has two.
     * "1.0.0".equals("1.0") is false, so a comparison with the other form fails.
     */
    public static final String MODEL_VERSION = "1.0.0";

    public static final String MODEL_VERSION_SWX = "1.0";

    public void addRepository( CRepository cRepository )
    {
        // instanceof is false for null, so a null repository throws ClassCastException instead of
        // entering the list.
        if ( !( cRepository instanceof CRepository ) )
        {
            throw new ClassCastException( "Configuration.addRepositories(cRepository) parameter must be instanceof " + CRepository.class.getName() );
        }
        // Duplicates are not detected. The same repository, or two with the same id, can be added
        // more than once.
        getRepositories().add( cRepository );
    }  //-- void addRepository( CRepository )

    public void addRepositoryGroup( CRepositoryGroup cRepositoryGroup )
    {
        if ( !( cRepositoryGroup instanceof CRepositoryGroup ) )
        {
            throw new ClassCastException( "Configuration.addRepositoryGroups(cRepositoryGroup) parameter must be instanceof " + CRepositoryGroup.class.getName() );
        }
        getRepositoryGroups().add( cRepositoryGroup );
    }  //-- void addRepositoryGroup( CRepositoryGroup )

    public void addRepositoryShadow( CRepositoryShadow cRepositoryShadow )
    {
        if ( !( cRepositoryShadow instanceof CRepositoryShadow ) )
        {
            throw new ClassCastException( "Configuration.addRepositoryShadows(cRepositoryShadow) parameter must be instanceof " + CRepositoryShadow.class.getName() );
        }
        getRepositoryShadows().add( cRepositoryShadow );
    }  //-- void addRepositoryShadow( CRepositoryShadow )

    /**
     * Get default directory in what nexus creates log files.
     * 
     * 
     * @return String
     */
    public String getApplicationLogDirectory()
    {
        return this.applicationLogDirectory;
    }  //-- String getApplicationLogDirectory()

    public CRemoteConnectionSettings getGlobalConnectionSettings()
    {
        return this.globalConnectionSettings;
    }  //-- CRemoteConnectionSettings getGlobalConnectionSettings()

    public CRemoteHttpProxySettings getGlobalHttpProxySettings()
    {
        return this.globalHttpProxySettings;
    }  //-- CRemoteHttpProxySettings getGlobalHttpProxySettings()

    /**
     * Method getRepositories.
     *
     * @return List
     */
    public List getRepositories()
    {
        // All three list getters create their list lazily and return it live, so callers can add
        // or remove entries directly.
        if ( this.repositories == null )
        {
            this.repositories = new ArrayList();
        }

        return this.repositories;
    }  //-- List getRepositories()

    /**
     * Method getRepositoryGroups.
     *
     * @return List
     */
    public List getRepositoryGroups()
    {
        if ( this.repositoryGroups == null )
        {
            this.repositoryGroups = new ArrayList();
        }

        return this.repositoryGroups;
    }  //-- List getRepositoryGroups()

    /**
     * Method getRepositoryShadows.
     *
     * @return List
     */
    public List getRepositoryShadows()
    {
        if ( this.repositoryShadows == null )
        {
            this.repositoryShadows = new ArrayList();
        }

        return this.repositoryShadows;
    }  //-- List getRepositoryShadows()

    public CRouting getRouting()
    {
        return this.routing;
    }  //-- CRouting getRouting()

    /**
     * Method getSecurity.
     *
     * @return CSecurity
     */
    public CSecurity getSecurity()
    {
        return this.security;
    }  //-- CSecurity getSecurity()

    /**
     * Get configuration file version.
     * 
     * 
     * @return String
     */
    public String getVersion()
    {
        return this.version;
    }  //-- String getVersion()

    /**
     * Get working directory where nexus stores everything it needs to
     * do.
     * 
     * 
     * @return String
     */
    public String getWorkingDirectory()
    {
        return this.workingDirectory;
    }  //-- String getWorkingDirectory()

    public void removeRepository( CRepository cRepository )
    {
        if ( !( cRepository instanceof CRepository ) )
        {
            throw new ClassCastException( "Configuration.removeRepositories(cRepository) parameter must be instanceof " + CRepository.class.getName() );
        }
        // Removes by equals and only the first match. An absent repository leaves the list
        // unchanged.
        getRepositories().remove( cRepository );
    }  //-- void removeRepository( CRepository )

    public void removeRepositoryGroup( CRepositoryGroup cRepositoryGroup )
    {
        if ( !( cRepositoryGroup instanceof CRepositoryGroup ) )
        {
            throw new ClassCastException( "Configuration.removeRepositoryGroups(cRepositoryGroup) parameter must be instanceof " + CRepositoryGroup.class.getName() );
        }
        getRepositoryGroups().remove( cRepositoryGroup );
    }  //-- void removeRepositoryGroup( CRepositoryGroup )

    public void removeRepositoryShadow( CRepositoryShadow cRepositoryShadow )
    {
        if ( !( cRepositoryShadow instanceof CRepositoryShadow ) )
        {
            throw new ClassCastException( "Configuration.removeRepositoryShadows(cRepositoryShadow) parameter must be instanceof " + CRepositoryShadow.class.getName() );
        }
        getRepositoryShadows().remove( cRepositoryShadow );
    }  //-- void removeRepositoryShadow( CRepositoryShadow )

    /**
     * Set directory what nexus uses to create log files in.
     * 
     * 
     * @param applicationLogDirectory
     */
    public void setApplicationLogDirectory( String applicationLogDirectory )
    {
        this.applicationLogDirectory = applicationLogDirectory;
    }  //-- void setApplicationLogDirectory( String )

    public void setGlobalConnectionSettings( CRemoteConnectionSettings globalConnectionSettings )
    {
        this.globalConnectionSettings = globalConnectionSettings;
    }  //-- void setGlobalConnectionSettings( CRemoteConnectionSettings )

    public void setGlobalHttpProxySettings( CRemoteHttpProxySettings globalHttpProxySettings )
    {
        this.globalHttpProxySettings = globalHttpProxySettings;
    }  //-- void setGlobalHttpProxySettings( CRemoteHttpProxySettings )

    public void setRepositories( List repositories )
    {
        // Stores the list reference and does not type-check its elements. Null is allowed, and the
        // next getter then returns a new empty list.
        this.repositories = repositories;
    }  //-- void setRepositories( List )

    public void setRepositoryGroups( List repositoryGroups )
    {
        this.repositoryGroups = repositoryGroups;
    }  //-- void setRepositoryGroups( List )

    public void setRepositoryShadows( List repositoryShadows )
    {
        this.repositoryShadows = repositoryShadows;
    }  //-- void setRepositoryShadows( List )

    public void setRouting( CRouting routing )
    {
        this.routing = routing;
    }  //-- void setRouting( CRouting )

    /**
     * Method setSecurity.
     *
     * @param security
     */
    public void setSecurity( CSecurity security )
    {
        this.security = security;
    }  //-- void setSecurity( CSecurity )

    /**
     * Set configuration file version.
     * 
     * 
     * @param version
     */
    public void setVersion( String version )
    {
        // Stored as given; it is not compared with MODEL_VERSION here.
        this.version = version;
    }  //-- void setVersion( String )

    /**
     * Set working directory where nexus stores everything it needs to
     * do.
     * 
     * 
     * @param workingDirectory
     */
    public void setWorkingDirectory( String workingDirectory )
    {
        this.workingDirectory = workingDirectory;
    }  //-- void setWorkingDirectory( String )

    /**
     * Applies to this object alone; nested model objects keep their own encoding.
     */
    private String modelEncoding = "UTF-8";

    public void setModelEncoding( String modelEncoding )
    {
        this.modelEncoding = modelEncoding;
    }

    public String getModelEncoding()
    {
        return modelEncoding;
    }
}
