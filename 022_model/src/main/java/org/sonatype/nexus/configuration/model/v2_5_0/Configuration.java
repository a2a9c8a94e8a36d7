package org.sonatype.nexus.configuration.model.v2_5_0;

import java.util.ArrayList;
import java.util.List;

/**
 * Root of the configuration model. It implements the shared Configuration type so generic
 * configuration code can hold it, and is Serializable along with all its nested parts.
 */
public class Configuration
    implements org.sonatype.configuration.Configuration, java.io.Serializable
{

    //  fields ------------------------------------
    
    private CErrorReporting errorReporting;
    
    /**
     * Single-valued sections such as connection settings, proxy, notification, rest API, routing
     * and SMTP start null. Their getters return null until a setter runs; only the list fields are
     * created on demand.
     */
    private CRemoteConnectionSettings globalConnectionSettings;
    
    private CHttpProxySettings httpProxy;

    /**
     * The encoding this model declares for itself. A new instance starts at UTF-8 unless
     * setModelEncoding replaces it.
     */
    private String modelEncoding = "UTF-8";

    private String nexusVersion;
    
    private CNotification notification;
    
    /**
     * Each list field starts null. Its getter creates an empty ArrayList on first access, so the
     * add methods never fail on a new object.
     */
    private List<CPlugin> plugins;
    
    private List<CRemoteNexusInstance> remoteNexusInstances;
    
    private CRemoteProxySettings remoteProxySettings;
    
    private List<CRepository> repositories;
    
    private CRepositoryGrouping repositoryGrouping;
    
    private List<CRepositoryTarget> repositoryTargets;
    
    private CRestApiSettings restApi;
    
    private CRouting routing;
    
    private CSmtpConfiguration smtpConfiguration;
    
    private List<CScheduledTask> tasks;
    
    /**
     * A new instance reports the current model version. Reading this static constant from an
     * instance field initializer is valid even though it is declared further down, because static
     * fields are set before any instance exists.
     */
    private String version = MODEL_VERSION;
    
    /**
     * The model version string for this package. New objects take it as their version, so changing
     * it changes what every new Configuration reports.
     */
    public static final String MODEL_VERSION = "2.5.0";

    //  methods -----------------------------------
    
    public void addPlugin( CPlugin cPlugin )
    {
        // The add methods go through the lazy getters rather than the fields, which is what makes
        // them work before any list was set.
        getPlugins().add( cPlugin );
    }

    public void addRemoteNexusInstance( CRemoteNexusInstance cRemoteNexusInstance )
    {
        getRemoteNexusInstances().add( cRemoteNexusInstance );
    }

    public void addRepository( CRepository cRepository )
    {
        getRepositories().add( cRepository );
    }

    public void addRepositoryTarget( CRepositoryTarget cRepositoryTarget )
    {
        getRepositoryTargets().add( cRepositoryTarget );
    }

    public void addTask( CScheduledTask cScheduledTask )
    {
        getTasks().add( cScheduledTask );
    }

    /**
     * Getter for property 'errorReporting'.
     *
     * @return Value for property 'errorReporting'.
     */
    public CErrorReporting getErrorReporting()
    {
        return errorReporting;
    }

    /**
     * Getter for property 'globalConnectionSettings'.
     *
     * @return Value for property 'globalConnectionSettings'.
     */
    public CRemoteConnectionSettings getGlobalConnectionSettings()
    {
        return globalConnectionSettings;
    }

    /**
     * Getter for property 'httpProxy'.
     *
     * @return Value for property 'httpProxy'.
     */
    public CHttpProxySettings getHttpProxy()
    {
        return httpProxy;
    }

    /**
     * Getter for property 'modelEncoding'.
     *
     * @return Value for property 'modelEncoding'.
     */
    public String getModelEncoding()
    {
        return modelEncoding;
    }

    /**
     * Getter for property 'nexusVersion'.
     *
     * @return Value for property 'nexusVersion'.
     */
    public String getNexusVersion()
    {
        return nexusVersion;
    }

    /**
     * Getter for property 'notification'.
     *
     * @return Value for property 'notification'.
     */
    public CNotification getNotification()
    {
        return notification;
    }

    /**
     * Getter for property 'plugins'.
     *
     * @return Value for property 'plugins'.
     */
    public List<CPlugin> getPlugins()
    {
        // This same lazy pattern is repeated for plugins, remote instances, repositories, targets
        // and tasks. A null set through a setter is replaced by a new empty list on the next read.
        if ( plugins == null )
        {
            plugins = new ArrayList<CPlugin>();
        }
        return plugins;
    }

    /**
     * Getter for property 'remoteNexusInstances'.
     *
     * @return Value for property 'remoteNexusInstances'.
     */
    public List<CRemoteNexusInstance> getRemoteNexusInstances()
    {
        if ( remoteNexusInstances == null )
        {
            remoteNexusInstances = new ArrayList<CRemoteNexusInstance>();
        }
        return remoteNexusInstances;
    }

    /**
     * Getter for property 'remoteProxySettings'.
     *
     * @return Value for property 'remoteProxySettings'.
     */
    public CRemoteProxySettings getRemoteProxySettings()
    {
        return remoteProxySettings;
    }

    /**
     * Getter for property 'repositories'.
     *
     * @return Value for property 'repositories'.
     */
    public List<CRepository> getRepositories()
    {
        if ( repositories == null )
        {
            repositories = new ArrayList<CRepository>();
        }
        return repositories;
    }

    /**
     * Getter for property 'repositoryGrouping'.
     *
     * @return Value for property 'repositoryGrouping'.
     */
    public CRepositoryGrouping getRepositoryGrouping()
    {
        return repositoryGrouping;
    }

    /**
     * Getter for property 'repositoryTargets'.
     *
     * @return Value for property 'repositoryTargets'.
     */
    public List<CRepositoryTarget> getRepositoryTargets()
    {
        if ( repositoryTargets == null )
        {
            repositoryTargets = new ArrayList<CRepositoryTarget>();
        }
        return repositoryTargets;
    }

    /**
     * Getter for property 'restApi'.
     *
     * @return Value for property 'restApi'.
     */
    public CRestApiSettings getRestApi()
    {
        return restApi;
    }

    /**
     * Getter for property 'routing'.
     *
     * @return Value for property 'routing'.
     */
    public CRouting getRouting()
    {
        return routing;
    }

    /**
     * Getter for property 'smtpConfiguration'.
     *
     * @return Value for property 'smtpConfiguration'.
     */
    public CSmtpConfiguration getSmtpConfiguration()
    {
        return smtpConfiguration;
    }

    /**
     * Getter for property 'tasks'.
     *
     * @return Value for property 'tasks'.
     */
    public List<CScheduledTask> getTasks()
    {
        if ( tasks == null )
        {
            tasks = new ArrayList<CScheduledTask>();
        }
        return tasks;
    }

    /**
     * Getter for property 'version'.
     *
     * @return Value for property 'version'.
     */
    public String getVersion()
    {
        return version;
    }

    /**
     * The remove methods drop only the first element equal to the argument and do nothing if it is
     * missing. The list is created if it was still null.
     */
    public void removePlugin( CPlugin cPlugin )
    {
        getPlugins().remove( cPlugin );
    }

    public void removeRemoteNexusInstance( CRemoteNexusInstance cRemoteNexusInstance )
    {
        getRemoteNexusInstances().remove( cRemoteNexusInstance );
    }

    public void removeRepository( CRepository cRepository )
    {
        getRepositories().remove( cRepository );
    }

    public void removeRepositoryTarget( CRepositoryTarget cRepositoryTarget )
    {
        getRepositoryTargets().remove( cRepositoryTarget );
    }

    public void removeTask( CScheduledTask cScheduledTask )
    {
        getTasks().remove( cScheduledTask );
    }

    /**
     * Setter for property 'errorReporting'.
     *
     * @param errorReporting Value to set for property 'errorReporting'.
     */
    public void setErrorReporting( CErrorReporting errorReporting )
    {
        this.errorReporting = errorReporting;
    }

    /**
     * Setter for property 'globalConnectionSettings'.
     *
     * @param globalConnectionSettings Value to set for property 'globalConnectionSettings'.
     */
    public void setGlobalConnectionSettings( CRemoteConnectionSettings globalConnectionSettings )
    {
        this.globalConnectionSettings = globalConnectionSettings;
    }

    /**
     * Setter for property 'httpProxy'.
     *
     * @param httpProxy Value to set for property 'httpProxy'.
     */
    public void setHttpProxy( CHttpProxySettings httpProxy )
    {
        this.httpProxy = httpProxy;
    }

    /**
     * Setter for property 'modelEncoding'.
     *
     * @param modelEncoding Value to set for property 'modelEncoding'.
     */
    public void setModelEncoding( String modelEncoding )
    {
        this.modelEncoding = modelEncoding;
    }

    /**
     * Setter for property 'nexusVersion'.
     *
     * @param nexusVersion Value to set for property 'nexusVersion'.
     */
    public void setNexusVersion( String nexusVersion )
    {
        this.nexusVersion = nexusVersion;
    }

    /**
     * Setter for property 'notification'.
     *
     * @param notification Value to set for property 'notification'.
     */
    public void setNotification( CNotification notification )
    {
        this.notification = notification;
    }

    /**
     * Setter for property 'plugins'.
     *
     * @param plugins Value to set for property 'plugins'.
     */
    public void setPlugins( List<CPlugin> plugins )
    {
        // List setters store the caller's reference without copying, so the caller and this object
        // share one list afterwards.
        this.plugins = plugins;
    }

    /**
     * Setter for property 'remoteNexusInstances'.
     *
     * @param remoteNexusInstances Value to set for property 'remoteNexusInstances'.
     */
    public void setRemoteNexusInstances( List<CRemoteNexusInstance> remoteNexusInstances )
    {
        this.remoteNexusInstances = remoteNexusInstances;
    }

    /**
     * Setter for property 'remoteProxySettings'.
     *
     * @param remoteProxySettings Value to set for property 'remoteProxySettings'.
     */
    public void setRemoteProxySettings( CRemoteProxySettings remoteProxySettings )
    {
        this.remoteProxySettings = remoteProxySettings;
    }

    /**
     * Setter for property 'repositories'.
     *
     * @param repositories Value to set for property 'repositories'.
     */
    public void setRepositories( List<CRepository> repositories )
    {
        this.repositories = repositories;
    }

    /**
     * Setter for property 'repositoryGrouping'.
     *
     * @param repositoryGrouping Value to set for property 'repositoryGrouping'.
     */
    public void setRepositoryGrouping( CRepositoryGrouping repositoryGrouping )
    {
        this.repositoryGrouping = repositoryGrouping;
    }

    /**
     * Setter for property 'repositoryTargets'.
     *
     * @param repositoryTargets Value to set for property 'repositoryTargets'.
     */
    public void setRepositoryTargets( List<CRepositoryTarget> repositoryTargets )
    {
        this.repositoryTargets = repositoryTargets;
    }

    /**
     * Setter for property 'restApi'.
     *
     * @param restApi Value to set for property 'restApi'.
     */
    public void setRestApi( CRestApiSettings restApi )
    {
        this.restApi = restApi;
    }

    /**
     * Setter for property 'routing'.
     *
     * @param routing Value to set for property 'routing'.
     */
    public void setRouting( CRouting routing )
    {
        this.routing = routing;
    }

    /**
     * Setter for property 'smtpConfiguration'.
     *
     * @param smtpConfiguration Value to set for property 'smtpConfiguration'.
     */
    public void setSmtpConfiguration( CSmtpConfiguration smtpConfiguration )
    {
        this.smtpConfiguration = smtpConfiguration;
    }

    /**
     * Setter for property 'tasks'.
     *
     * @param tasks Value to set for property 'tasks'.
     */
    public void setTasks( List<CScheduledTask> tasks )
    {
        this.tasks = tasks;
    }

    /**
     * Setter for property 'version'.
     *
     * @param version Value to set for property 'version'.
     */
    public void setVersion( String version )
    {
        // Any string is accepted here. There is no check against MODEL_VERSION, so a value set
        // here can differ from the one this class starts with.
        this.version = version;
    }
    
}
