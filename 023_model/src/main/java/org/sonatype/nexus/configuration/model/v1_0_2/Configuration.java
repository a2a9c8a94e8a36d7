/*
 * Holds the root of a version 1.0.2 configuration model as a serializable bean: scalar settings,
 * nested setting objects and three lists of repositories, shadows and remote instances. Callers
 * read and write each part through plain getters and setters. The three list fields start null,
 * and their getters create empty ArrayLists on first access. The add and remove helpers work
 * through those getters, so they never act on a null list. The list setters store the given
 * reference directly and replace any lazily made list. Nothing here validates values or ties
 * fields to one another.
 */
package org.sonatype.nexus.configuration.model.v1_0_2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Configuration implements Serializable {
	private String version;

	/**
	 * The default holds a ${basedir} placeholder as literal text; nothing in this class expands
	 * it, so a reader gets the unexpanded string until a setter replaces it.
	 */
	private String workingDirectory = "${basedir}/nexus-work";

	private String applicationLogDirectory = "${basedir}/logs";

	private CSecurity security;

	private CRemoteConnectionSettings globalConnectionSettings;

	private CRemoteHttpProxySettings globalHttpProxySettings;

	private CRestApiSettings restApi;

	private CHttpProxySettings httpProxy;

	private CRouting routing;

	/**
	 * Untyped list: the add and remove helpers accept only CRepository, but setRepositories can
	 * install a list with any contents.
	 */
	private List repositories;

	private List repositoryShadows;

	private CRepositoryGrouping repositoryGrouping;

	private List remoteNexusInstances;

    /**
     * Local status values are offered as constants; no field in this class is checked against
     * them.
     */
    public static final String LOCAL_STATUS_IN_SERVICE = "inService";

    public static final String LOCAL_STATUS_OUT_OF_SERVICE = "outOfService";

    /**
     * Schema version of this class as a constant; the separate version field starts null, so a new
     * instance reports no version until setVersion is called.
     */
    public static final String MODEL_VERSION = "1.0.2";

	//------------------------------------------------

	public void addRemoteNexusInstance(CRemoteNexusInstance cRemoteNexusInstance) {
		// Only null fails this test, because null is never an instance of any type; a null
		// argument therefore ends in ClassCastException instead of becoming a list entry. An
		// element already present is appended again.
		if (cRemoteNexusInstance instanceof CRemoteNexusInstance) {
			this.getRemoteNexusInstances().add(cRemoteNexusInstance);
		} else {
			throw new ClassCastException(
					"Configuration.addRemoteNexusInstances(cRemoteNexusInstance) parameter must be instanceof "
							+ CRemoteNexusInstance.class.getName());
		}

	}

	//------------------------------------------------

	public void addRepository(CRepository cRepository) {
		// As with remote instances, null is rejected with ClassCastException and duplicates are
		// appended.
		if (cRepository instanceof CRepository) {
			this.getRepositories().add(cRepository);
		} else {
			throw new ClassCastException(
					"Configuration.addRepositories(cRepository) parameter must be instanceof "
							+ CRepository.class.getName());
		}

	}

	//------------------------------------------------

	public void addRepositoryShadow(CRepositoryShadow cRepositoryShadow) {
		if (cRepositoryShadow instanceof CRepositoryShadow) {
			this.getRepositoryShadows().add(cRepositoryShadow);
		} else {
			throw new ClassCastException(
					"Configuration.addRepositoryShadows(cRepositoryShadow) parameter must be instanceof "
							+ CRepositoryShadow.class.getName());
		}

	}

	//------------------------------------------------

	public String getApplicationLogDirectory() {
		return this.applicationLogDirectory;
	}

	//------------------------------------------------

	public CRemoteConnectionSettings getGlobalConnectionSettings() {
		return this.globalConnectionSettings;
	}

	//------------------------------------------------

	public CRemoteHttpProxySettings getGlobalHttpProxySettings() {
		return this.globalHttpProxySettings;
	}

	//------------------------------------------------

	public CHttpProxySettings getHttpProxy() {
		return this.httpProxy;
	}

	//------------------------------------------------

	public List getRemoteNexusInstances() {
		// Creates the list lazily, so callers get a non-null list even after
		// setRemoteNexusInstances(null). The same list object is returned on later calls, so edits
		// made through it change this configuration directly.
		if (remoteNexusInstances == null) {
			remoteNexusInstances = new ArrayList();
		}
		return this.remoteNexusInstances;
	}

	//------------------------------------------------

	public List getRepositories() {
		if (repositories == null) {
			repositories = new ArrayList();
		}
		return this.repositories;
	}

	//------------------------------------------------

	public CRepositoryGrouping getRepositoryGrouping() {
		return this.repositoryGrouping;
	}

	//------------------------------------------------

	public List getRepositoryShadows() {
		if (repositoryShadows == null) {
			repositoryShadows = new ArrayList();
		}
		return this.repositoryShadows;
	}

	//------------------------------------------------

	public CRestApiSettings getRestApi() {
		return this.restApi;
	}

	//------------------------------------------------

	public CRouting getRouting() {
		return this.routing;
	}

	//------------------------------------------------

	public CSecurity getSecurity() {
		return this.security;
	}

	//------------------------------------------------

	public String getVersion() {
		return this.version;
	}

	//------------------------------------------------

	public String getWorkingDirectory() {
		return this.workingDirectory;
	}

	//------------------------------------------------

	public void removeRemoteNexusInstance(CRemoteNexusInstance cRemoteNexusInstance) {
		if (cRemoteNexusInstance instanceof CRemoteNexusInstance) {
			// List.remove drops only the first element equal to the argument and does nothing if
			// none matches; null still throws ClassCastException as in the add helpers.
			this.getRemoteNexusInstances().remove(cRemoteNexusInstance);
		} else {
			throw new ClassCastException(
					"Configuration.removeRemoteNexusInstances(cRemoteNexusInstance) parameter must be instanceof "
							+ CRemoteNexusInstance.class.getName());
		}

	}

	//------------------------------------------------

	public void removeRepository(CRepository cRepository) {
		if (cRepository instanceof CRepository) {
			this.getRepositories().remove(cRepository);
		} else {
			throw new ClassCastException(
					"Configuration.removeRepositories(cRepository) parameter must be instanceof "
							+ CRepository.class.getName());
		}

	}

	//------------------------------------------------

	public void removeRepositoryShadow(CRepositoryShadow cRepositoryShadow) {
		if (cRepositoryShadow instanceof CRepositoryShadow) {
			this.getRepositoryShadows().remove(cRepositoryShadow);
		} else {
			throw new ClassCastException(
					"Configuration.removeRepositoryShadows(cRepositoryShadow) parameter must be instanceof "
							+ CRepositoryShadow.class.getName());
		}

	}

	//------------------------------------------------

	public void setApplicationLogDirectory(String applicationLogDirectory) {
		this.applicationLogDirectory = applicationLogDirectory;
	}

	//------------------------------------------------

	public void setGlobalConnectionSettings(
			CRemoteConnectionSettings globalConnectionSettings) {
		this.globalConnectionSettings = globalConnectionSettings;
	}

	//------------------------------------------------

	public void setGlobalHttpProxySettings(
			CRemoteHttpProxySettings globalHttpProxySettings) {
		this.globalHttpProxySettings = globalHttpProxySettings;
	}

	//------------------------------------------------

	public void setHttpProxy(CHttpProxySettings httpProxy) {
		this.httpProxy = httpProxy;
	}

	//------------------------------------------------

	public void setRemoteNexusInstances(List remoteNexusInstances) {
		// Stores the reference as given, so later edits to the caller's list show up here; null is
		// accepted, and the next getter call replaces it with an empty list.
		this.remoteNexusInstances = remoteNexusInstances;
	}

	//------------------------------------------------

	public void setRepositories(List repositories) {
		this.repositories = repositories;
	}

	//------------------------------------------------

	public void setRepositoryGrouping(CRepositoryGrouping repositoryGrouping) {
		this.repositoryGrouping = repositoryGrouping;
	}

	//------------------------------------------------

	public void setRepositoryShadows(List repositoryShadows) {
		this.repositoryShadows = repositoryShadows;
	}

	//------------------------------------------------

	public void setRestApi(CRestApiSettings restApi) {
		this.restApi = restApi;
	}

	//------------------------------------------------

	public void setRouting(CRouting routing) {
		this.routing = routing;
	}

	//------------------------------------------------

	public void setSecurity(CSecurity security) {
		this.security = security;
	}

	//------------------------------------------------

	public void setVersion(String version) {
		this.version = version;
	}

	//------------------------------------------------

	public void setWorkingDirectory(String workingDirectory) {
		this.workingDirectory = workingDirectory;
	}

	/**
	 * Encoding name kept with the model, defaulting to UTF-8; this class only stores and returns
	 * it.
	 */
	private String modelEncoding = "UTF-8";

    public void setModelEncoding( String modelEncoding ){
        this.modelEncoding = modelEncoding;
    }

    public String getModelEncoding(){
        return modelEncoding;
    }
}
