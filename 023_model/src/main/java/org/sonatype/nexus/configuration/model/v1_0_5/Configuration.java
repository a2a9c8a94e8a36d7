/*
 * Root of the configuration model: it gathers single-valued sections (security, connection and
 * proxy settings, REST API, routing, grouping, SMTP) and five lists (repositories, shadows, remote
 * instances, targets and scheduled tasks). The single-valued sections stay null until set. Each
 * list is created empty the first time its getter is called. Every add and remove helper fetches
 * its list through that getter before changing it, so it works on a new object and never meets a
 * null field. The version field is a plain string set by callers, kept apart from MODEL_VERSION
 * and never filled from it.
 */
package org.sonatype.nexus.configuration.model.v1_0_5;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Configuration
	implements Serializable
{
    /**
     * No member of this class reads or stores these status values.
     */
    public static final String LOCAL_STATUS_IN_SERVICE = "inService";
    public static final String LOCAL_STATUS_OUT_OF_SERVICE = "outOfService";
    /**
     * Fixed at "1.0.5" for this package, while getVersion returns whatever setVersion stored,
     * which may differ.
     */
    public static final String MODEL_VERSION = "1.0.5";

	/**
	 * No default: null until setVersion is called.
	 */
	private  String version;
	private  CSecurity security;
	/**
	 * The single-valued sections have no default, so their getters can return null.
	 */
	private  CRemoteConnectionSettings globalConnectionSettings;
	private  CRemoteHttpProxySettings globalHttpProxySettings;
	private  CRestApiSettings restApi;
	private  CHttpProxySettings httpProxy;
	private  CRouting routing;
	/**
	 * Raw lists: the add helpers put in only the matching type, but the setters accept lists with
	 * any content.
	 */
	private  List repositories;
	private  List repositoryShadows;
	private  CRepositoryGrouping repositoryGrouping;
	private  List remoteNexusInstances;
	private  List repositoryTargets;
	private  List tasks;
	private  CSmtpConfiguration smtpConfiguration;

		
	
	public void addRemoteNexusInstance( CRemoteNexusInstance cRemoteNexusInstance ){
      // The parameter type already fixes the class, so this test only rejects null, throwing
      // ClassCastException; the same holds for every add and remove helper in this class.
      if ( ! (cRemoteNexusInstance instanceof CRemoteNexusInstance) ) {
          throw new ClassCastException( "Configuration.addRemoteNexusInstances(cRemoteNexusInstance)"
            + " parameter must be instanceof "
            + CRemoteNexusInstance.class.getName()
          );
      }
      // There is no duplicate check: adding the same instance twice puts it in the list twice.
      this.getRemoteNexusInstances().add( cRemoteNexusInstance);
    }

    public void addRepository( CRepository cRepository ){
      if ( ! (cRepository instanceof CRepository) ) {
          throw new ClassCastException( "Configuration.addRepositories(cRepository)"
            + " parameter must be instanceof "
            + CRepository.class.getName()
          );
      }
      this.getRepositories().add( cRepository);
    }

    public void addRepositoryShadow( CRepositoryShadow cRepositoryShadow ){
      if ( ! (cRepositoryShadow instanceof CRepositoryShadow) ) {
          throw new ClassCastException( "Configuration.addRepositoryShadows(cRepositoryShadow)"
            + " parameter must be instanceof "
            + CRepositoryShadow.class.getName()
          );
      }
      this.getRepositoryShadows().add( cRepositoryShadow);
    }

    public void addRepositoryTarget( CRepositoryTarget cRepositoryTarget ){
      if ( ! (cRepositoryTarget instanceof CRepositoryTarget) ) {
          throw new ClassCastException( "Configuration.addRepositoryTargets(cRepositoryTarget)"
            + " parameter must be instanceof "
            + CRepositoryTarget.class.getName()
          );
      }
      this.getRepositoryTargets().add( cRepositoryTarget);
    }

    /**
     * Tasks are appended, so the list keeps the order of the calls.
     */
    public void addTask( CScheduledTask cScheduledTask ){
      if ( ! (cScheduledTask instanceof CScheduledTask) ) {
          throw new ClassCastException( "Configuration.addTasks(cScheduledTask)"
            + " parameter must be instanceof "
            + CScheduledTask.class.getName()
          );
      }
      this.getTasks().add( cScheduledTask);
    }

    public CRemoteConnectionSettings getGlobalConnectionSettings(){
      return this.globalConnectionSettings;
    }

    public CRemoteHttpProxySettings getGlobalHttpProxySettings(){
      return this.globalHttpProxySettings;
    }

    public CHttpProxySettings getHttpProxy(){
      return this.httpProxy;
    }

    public List getRemoteNexusInstances(){
      // Creating the list here means this getter never returns null. It returns the stored list,
      // so edits through it are edits to this configuration.
      if ( this.remoteNexusInstances == null ) {
          this.remoteNexusInstances = new ArrayList();
      }
      
      return this.remoteNexusInstances;
    }

    public List getRepositories(){
      if ( this.repositories == null ) {
          this.repositories = new ArrayList();
      }
      
      return this.repositories;
    }

    public CRepositoryGrouping getRepositoryGrouping(){
      return this.repositoryGrouping;
    }

    public List getRepositoryShadows(){
      if ( this.repositoryShadows == null ) {
          this.repositoryShadows = new ArrayList();
      }
      
      return this.repositoryShadows;
    }

    public List getRepositoryTargets(){
      if ( this.repositoryTargets == null ) {
          this.repositoryTargets = new ArrayList();
      }
      
      return this.repositoryTargets;
    }

    public CRestApiSettings getRestApi(){
      return this.restApi;
    }

    public CRouting getRouting(){
      return this.routing;
    }

    public CSecurity getSecurity(){
      return this.security;
    }

    public CSmtpConfiguration getSmtpConfiguration(){
      return this.smtpConfiguration;
    }

    public List getTasks(){
      if ( this.tasks == null ) {
          this.tasks = new ArrayList();
      }
      
      return this.tasks;
    }

    public String getVersion(){
      return this.version;
    }

    public void removeRemoteNexusInstance( CRemoteNexusInstance cRemoteNexusInstance ){
      if ( ! (cRemoteNexusInstance instanceof CRemoteNexusInstance) ) {
          throw new ClassCastException( "Configuration.removeRemoteNexusInstances(cRemoteNexusInstance)"
            + " parameter must be instanceof "
            + CRemoteNexusInstance.class.getName()
          );
      }
      this.getRemoteNexusInstances().remove( cRemoteNexusInstance);
    }

    public void removeRepository( CRepository cRepository ){
      if ( ! (cRepository instanceof CRepository) ) {
          throw new ClassCastException( "Configuration.removeRepositories(cRepository)"
            + " parameter must be instanceof "
            + CRepository.class.getName()
          );
      }
      // List.remove(Object) matches by equals and removes only the first match; a repository not
      // in the list leaves it unchanged.
      this.getRepositories().remove( cRepository);
    }

    public void removeRepositoryShadow( CRepositoryShadow cRepositoryShadow ){
      if ( ! (cRepositoryShadow instanceof CRepositoryShadow) ) {
          throw new ClassCastException( "Configuration.removeRepositoryShadows(cRepositoryShadow)"
            + " parameter must be instanceof "
            + CRepositoryShadow.class.getName()
          );
      }
      this.getRepositoryShadows().remove( cRepositoryShadow);
    }

    public void removeRepositoryTarget( CRepositoryTarget cRepositoryTarget ){
      if ( ! (cRepositoryTarget instanceof CRepositoryTarget) ) {
          throw new ClassCastException( "Configuration.removeRepositoryTargets(cRepositoryTarget)"
            + " parameter must be instanceof "
            + CRepositoryTarget.class.getName()
          );
      }
      this.getRepositoryTargets().remove( cRepositoryTarget);
    }

    public void removeTask( CScheduledTask cScheduledTask ){
      if ( ! (cScheduledTask instanceof CScheduledTask) ) {
          throw new ClassCastException( "Configuration.removeTasks(cScheduledTask)"
            + " parameter must be instanceof "
            + CScheduledTask.class.getName()
          );
      }
      this.getTasks().remove( cScheduledTask);
    }

    public void setGlobalConnectionSettings( CRemoteConnectionSettings globalConnectionSettings ){
      this.globalConnectionSettings = globalConnectionSettings;
    }

    public void setGlobalHttpProxySettings( CRemoteHttpProxySettings globalHttpProxySettings ){
      this.globalHttpProxySettings = globalHttpProxySettings;
    }

    public void setHttpProxy( CHttpProxySettings httpProxy ){
      this.httpProxy = httpProxy;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show here. Passing null
     * resets to a new empty list on the next getter call.
     */
    public void setRemoteNexusInstances( List remoteNexusInstances ){
      this.remoteNexusInstances = remoteNexusInstances;
    }

    public void setRepositories( List repositories ){
      this.repositories = repositories;
    }

    public void setRepositoryGrouping( CRepositoryGrouping repositoryGrouping ){
      this.repositoryGrouping = repositoryGrouping;
    }

    public void setRepositoryShadows( List repositoryShadows ){
      this.repositoryShadows = repositoryShadows;
    }

    public void setRepositoryTargets( List repositoryTargets ){
      this.repositoryTargets = repositoryTargets;
    }

    public void setRestApi( CRestApiSettings restApi ){
      this.restApi = restApi;
    }

    public void setRouting( CRouting routing ){
      this.routing = routing;
    }

    public void setSecurity( CSecurity security ){
      this.security = security;
    }

    public void setSmtpConfiguration( CSmtpConfiguration smtpConfiguration ){
      this.smtpConfiguration = smtpConfiguration;
    }

    public void setTasks( List tasks ){
      this.tasks = tasks;
    }

    /**
     * Stored as given, with no comparison to MODEL_VERSION.
     */
    public void setVersion( String version ){
      this.version = version;
    }

  /**
   * Defaults to "UTF-8"; this class only stores and returns it.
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
