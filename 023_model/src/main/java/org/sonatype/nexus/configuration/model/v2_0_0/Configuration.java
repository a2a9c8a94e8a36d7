/*
 * Root object of the 2.0.0 model. It ties the other classes of this package together, keeping
 * repositories, repository targets, scheduled tasks, plugins and remote instances as lists, and
 * single objects for global connection and proxy settings, notification, REST API, routing, SMTP
 * and grouping. Each list getter creates and keeps an empty ArrayList when its field is null,
 * while the single objects start null and are never created here. Every setter stores the given
 * reference, so the tree is shared with its callers, not copied.
 */
package org.sonatype.nexus.configuration.model.v2_0_0;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Configuration
    implements Serializable
{
    /**
     * Fixed string naming the model layout these classes follow. It is separate from the version
     * field, which holds whatever was last set.
     */
    public static final String MODEL_VERSION = "2.0.0";

    /**
     * Starts null and is not created by this class.
     */
    private CErrorReporting errorReporting;

    private CRemoteConnectionSettings globalConnectionSettings;

    /**
     * Distinct from httpProxy below. The two fields have different types and are stored
     * independently, so setting one leaves the other as it was.
     */
    private CRemoteHttpProxySettings globalHttpProxySettings;

    private CHttpProxySettings httpProxy;

    /**
     * Independent of both MODEL_VERSION and version; this class neither fills nor compares it.
     */
    private String nexusVersion;

    private CNotification notification;

    private List<CPlugin> plugins;

    private List<CRemoteNexusInstance> remoteNexusInstances;

    /**
     * Ordered list of CRepository entries. Ids are not checked for uniqueness here, so two entries
     * with the same id can both be stored.
     */
    private List<CRepository> repositories;

    private CRepositoryGrouping repositoryGrouping;

    private List<CRepositoryTarget> repositoryTargets;

    private CRestApiSettings restApi;

    private CRouting routing;

    private CSmtpConfiguration smtpConfiguration;

    private List<CScheduledTask> tasks;

    /**
     * Starts null. Unlike MODEL_VERSION it is not filled automatically, so a new instance reports
     * no version until one is set.
     */
    private String version;

    /**
     * Defaults to "UTF-8" like the matching field in the other classes of this package, but each
     * object has its own copy, so setting it here does not change theirs.
     */
    private String modelEncoding = "UTF-8";

    public CErrorReporting getErrorReporting()
    {
        return this.errorReporting;
    }

    public void setErrorReporting( CErrorReporting errorReporting )
    {
        this.errorReporting = errorReporting;
    }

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

    public String getNexusVersion()
    {
        return this.nexusVersion;
    }

    public void setNexusVersion( String nexusVersion )
    {
        this.nexusVersion = nexusVersion;
    }

    public CNotification getNotification()
    {
        return this.notification;
    }

    public void setNotification( CNotification notification )
    {
        this.notification = notification;
    }

    /**
     * Same lazy creation as the other list getters: the first read on a new instance stores and
     * returns an empty list.
     */
    public List<CPlugin> getPlugins()
    {
        if ( this.plugins == null )
        {
            this.plugins = new ArrayList<CPlugin>();
        }
        return this.plugins;
    }

    public void setPlugins( List<CPlugin> plugins )
    {
        this.plugins = plugins;
    }

    public List<CRemoteNexusInstance> getRemoteNexusInstances()
    {
        if ( this.remoteNexusInstances == null )
        {
            this.remoteNexusInstances = new ArrayList<CRemoteNexusInstance>();
        }
        return this.remoteNexusInstances;
    }

    public void setRemoteNexusInstances( List<CRemoteNexusInstance> remoteNexusInstances )
    {
        this.remoteNexusInstances = remoteNexusInstances;
    }

    /**
     * On a new Configuration, getRepositories() returns an empty list and stores it, so
     * getRepositories().add(r) followed by getRepositories().size() gives 1.
     */
    public List<CRepository> getRepositories()
    {
        if ( this.repositories == null )
        {
            this.repositories = new ArrayList<CRepository>();
        }
        return this.repositories;
    }

    /**
     * Passing null clears the field, and the next getRepositories call then creates a fresh empty
     * list instead of returning null.
     */
    public void setRepositories( List<CRepository> repositories )
    {
        this.repositories = repositories;
    }

    /**
     * Returns null until setRepositoryGrouping is called; unlike the list getters, it builds no
     * default.
     */
    public CRepositoryGrouping getRepositoryGrouping()
    {
        return this.repositoryGrouping;
    }

    public void setRepositoryGrouping( CRepositoryGrouping repositoryGrouping )
    {
        this.repositoryGrouping = repositoryGrouping;
    }

    public List<CRepositoryTarget> getRepositoryTargets()
    {
        if ( this.repositoryTargets == null )
        {
            this.repositoryTargets = new ArrayList<CRepositoryTarget>();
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

    public CSmtpConfiguration getSmtpConfiguration()
    {
        return this.smtpConfiguration;
    }

    public void setSmtpConfiguration( CSmtpConfiguration smtpConfiguration )
    {
        this.smtpConfiguration = smtpConfiguration;
    }

    /**
     * Holds CScheduledTask entries in insertion order; the list is created empty on first read,
     * like the other lists.
     */
    public List<CScheduledTask> getTasks()
    {
        if ( this.tasks == null )
        {
            this.tasks = new ArrayList<CScheduledTask>();
        }
        return this.tasks;
    }

    public void setTasks( List<CScheduledTask> tasks )
    {
        this.tasks = tasks;
    }

    /**
     * Returns exactly what was last set, with no comparison against MODEL_VERSION.
     */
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
