/*
 * Forms the root of the 1.0.8 configuration model and ties the other types together. It holds
 * single settings objects for connection, proxy, grouping, REST, routing, security and mail, plus
 * lists of remote instances, repositories, shadows, targets and tasks. The list getters create
 * empty lists on first access, while every single-object field stays null until set. MODEL_VERSION
 * names the model layout as a constant, but the separate version field starts null and nothing
 * here copies the constant into it, so code that writes the model must set it.
 */
package org.sonatype.nexus.configuration.model.v1_0_8;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Configuration
    implements Serializable
{
    /**
     * Fixed at 1.0.8 and shared by all instances; as a compile-time constant, its value is inlined
     * into other classes that use it when they compile.
     */
    public static final String MODEL_VERSION = "1.0.8";

    private CRemoteConnectionSettings globalConnectionSettings;

    private CRemoteHttpProxySettings globalHttpProxySettings;

    /**
     * The type resolves to CHttpProxySettings in this same package, not to the v2_0_0 class of the
     * same simple name.
     */
    private CHttpProxySettings httpProxy;

    private List<CRemoteNexusInstance> remoteNexusInstances;

    /**
     * repositories, repositoryShadows and repositoryTargets are separate lists; nothing here
     * checks that ids are unique within or across them, or that shadow and group references point
     * at entries in repositories.
     */
    private List<CRepository> repositories;

    /**
     * Unlike the list fields, the grouping object is not created on demand, so
     * getRepositoryGrouping returns null until setRepositoryGrouping runs.
     */
    private CRepositoryGrouping repositoryGrouping;

    private List<CRepositoryShadow> repositoryShadows;

    private List<CRepositoryTarget> repositoryTargets;

    private CRestApiSettings restApi;

    private CRouting routing;

    private CSecurity security;

    private CSmtpConfiguration smtpConfiguration;

    private List<CScheduledTask> tasks;

    /**
     * Starts null and is independent of MODEL_VERSION; only setVersion fills it.
     */
    private String version;

    private String modelEncoding = "UTF-8";

    public CRemoteConnectionSettings getGlobalConnectionSettings()
    {
        return this.globalConnectionSettings;
    }

    public void setGlobalConnectionSettings( CRemoteConnectionSettings globalConnectionSettings )
    {
        this.globalConnectionSettings = globalConnectionSettings;
    }

    public CRemoteHttpProxySettings getGlobalHttpProxySettings()
    {
        return this.globalHttpProxySettings;
    }

    public void setGlobalHttpProxySettings( CRemoteHttpProxySettings globalHttpProxySettings )
    {
        this.globalHttpProxySettings = globalHttpProxySettings;
    }

    public CHttpProxySettings getHttpProxy()
    {
        return this.httpProxy;
    }

    public void setHttpProxy( CHttpProxySettings httpProxy )
    {
        this.httpProxy = httpProxy;
    }

    public List<CRemoteNexusInstance> getRemoteNexusInstances()
    {
        if ( this.remoteNexusInstances == null )
        {
            this.remoteNexusInstances = new ArrayList();
        }
        return this.remoteNexusInstances;
    }

    public void setRemoteNexusInstances( List<CRemoteNexusInstance> remoteNexusInstances )
    {
        this.remoteNexusInstances = remoteNexusInstances;
    }

    /**
     * Lazily creates the repository list, so a configuration with no repositories returns an empty
     * list rather than null; the stored list is returned, so additions change this configuration.
     */
    public List<CRepository> getRepositories()
    {
        if ( this.repositories == null )
        {
            this.repositories = new ArrayList();
        }
        return this.repositories;
    }

    public void setRepositories( List<CRepository> repositories )
    {
        this.repositories = repositories;
    }

    public CRepositoryGrouping getRepositoryGrouping()
    {
        return this.repositoryGrouping;
    }

    public void setRepositoryGrouping( CRepositoryGrouping repositoryGrouping )
    {
        this.repositoryGrouping = repositoryGrouping;
    }

    public List<CRepositoryShadow> getRepositoryShadows()
    {
        if ( this.repositoryShadows == null )
        {
            this.repositoryShadows = new ArrayList();
        }
        return this.repositoryShadows;
    }

    public void setRepositoryShadows( List<CRepositoryShadow> repositoryShadows )
    {
        this.repositoryShadows = repositoryShadows;
    }

    public List<CRepositoryTarget> getRepositoryTargets()
    {
        if ( this.repositoryTargets == null )
        {
            this.repositoryTargets = new ArrayList();
        }
        return this.repositoryTargets;
    }

    public void setRepositoryTargets( List<CRepositoryTarget> repositoryTargets )
    {
        this.repositoryTargets = repositoryTargets;
    }

    public CRestApiSettings getRestApi()
    {
        return this.restApi;
    }

    public void setRestApi( CRestApiSettings restApi )
    {
        this.restApi = restApi;
    }

    public CRouting getRouting()
    {
        return this.routing;
    }

    public void setRouting( CRouting routing )
    {
        this.routing = routing;
    }

    public CSecurity getSecurity()
    {
        return this.security;
    }

    public void setSecurity( CSecurity security )
    {
        this.security = security;
    }

    public CSmtpConfiguration getSmtpConfiguration()
    {
        return this.smtpConfiguration;
    }

    public void setSmtpConfiguration( CSmtpConfiguration smtpConfiguration )
    {
        this.smtpConfiguration = smtpConfiguration;
    }

    public List<CScheduledTask> getTasks()
    {
        if ( this.tasks == null )
        {
            this.tasks = new ArrayList();
        }
        return this.tasks;
    }

    public void setTasks( List<CScheduledTask> tasks )
    {
        this.tasks = tasks;
    }

    public String getVersion()
    {
        return this.version;
    }

    public void setVersion( String version )
    {
        this.version = version;
    }

    public String getModelEncoding()
    {
        return this.modelEncoding;
    }

    public void setModelEncoding( String modelEncoding )
    {
        this.modelEncoding = modelEncoding;
    }
}
