/*
 * Describes one repository in the version 1.0.3 model: identity, local status, proxy mode, type,
 * access flags, cache ages, policies and its local and remote storage objects. Each field is a
 * plain bean property. String choices are paired with public constants, and the defaults match
 * some of them, such as allow, maven2, release and warn. Setters store values as given, so nothing
 * enforces that a string matches one of the constants. The class also carries a fixed model
 * version string and a transient local storage URL.
 */
package org.sonatype.nexus.configuration.model.v1_0_3;

import java.io.Serializable;

public class CRepository implements Serializable {

	/**
	 * id and name start null; no code here requires them to be set.
	 */
	private String id;

	private String name;

	/**
	 * No constant in this class covers this value; it is a plain string default.
	 */
	private String localStatus = "inService";

	private String proxyMode = "allow";

	private String type = "maven2";

	/**
	 * A new repository starts not writable but browseable and indexable; each flag can be changed
	 * independently.
	 */
	private boolean allowWrite = false;

	private boolean browseable = true;

	private boolean indexable = true;

	/**
	 * The three ages share a default of 1440, with no unit fixed in this class; zero or negative
	 * values are stored as given.
	 */
	private int notFoundCacheTTL = 1440;

	private int artifactMaxAge = 1440;

	private int metadataMaxAge = 1440;

	private boolean maintainProxiedRepositoryMetadata = false;

	private String repositoryPolicy = "release";

	private String checksumPolicy = "warn";

	private boolean downloadRemoteIndexes = false;

	/**
	 * Starts null and is only stored and returned here.
	 */
	private String realmId;

	/**
	 * Both storage objects start null, and their getters return null until a setter is called.
	 */
	private CLocalStorage localStorage;

	private CRemoteStorage remoteStorage;

    /**
     * Values for repositoryPolicy; the field default matches REPOSITORY_POLICY_RELEASE.
     */
    public static final String REPOSITORY_POLICY_RELEASE = "release";

    public static final String REPOSITORY_POLICY_SNAPSHOT = "snapshot";

    /**
     * Values for checksumPolicy; the field default matches CHECKSUM_POLICY_WARN.
     */
    public static final String CHECKSUM_POLICY_IGNORE = "ignore";

    public static final String CHECKSUM_POLICY_WARN = "warn";

    public static final String CHECKSUM_POLICY_STRICT_IF_EXISTS = "strictIfExists";

    public static final String CHECKSUM_POLICY_STRICT = "strict";

    /**
     * Values for proxyMode; the field default matches PROXY_MODE_ALLOW.
     */
    public static final String PROXY_MODE_ALLOW = "allow";

    public static final String PROXY_MODE_BLOCKED_AUTO = "blockedAuto";

    public static final String PROXY_MODE_BLOCKED_MANUAL = "blockedManual";

    /**
     * Values for type; the field default matches TYPE_MAVEN2.
     */
    public static final String TYPE_MAVEN2 = "maven2";

    public static final String TYPE_MAVEN1 = "maven1";

    public static final String TYPE_MAVEN_SITE = "maven-site";

    public static final String TYPE_ECLIPSE_UPDATE_SITE = "eclipse-update-site";

	//------------------------------------------------

	public int getArtifactMaxAge() {
		return this.artifactMaxAge;
	}

	//------------------------------------------------

	public String getChecksumPolicy() {
		return this.checksumPolicy;
	}

	//------------------------------------------------

	public String getId() {
		return this.id;
	}

	//------------------------------------------------

	public String getLocalStatus() {
		return this.localStatus;
	}

	//------------------------------------------------

	public CLocalStorage getLocalStorage() {
		return this.localStorage;
	}

	//------------------------------------------------

	public int getMetadataMaxAge() {
		return this.metadataMaxAge;
	}

	//------------------------------------------------

	public String getName() {
		return this.name;
	}

	//------------------------------------------------

	public int getNotFoundCacheTTL() {
		return this.notFoundCacheTTL;
	}

	//------------------------------------------------

	public String getProxyMode() {
		return this.proxyMode;
	}

	//------------------------------------------------

	public String getRealmId() {
		return this.realmId;
	}

	//------------------------------------------------

	public CRemoteStorage getRemoteStorage() {
		return this.remoteStorage;
	}

	//------------------------------------------------

	public String getRepositoryPolicy() {
		return this.repositoryPolicy;
	}

	//------------------------------------------------

	public String getType() {
		return this.type;
	}

	//------------------------------------------------

	public boolean isAllowWrite() {
		return this.allowWrite;
	}

	//------------------------------------------------

	public boolean isBrowseable() {
		return this.browseable;
	}

	//------------------------------------------------

	public boolean isDownloadRemoteIndexes() {
		return this.downloadRemoteIndexes;
	}

	//------------------------------------------------

	public boolean isIndexable() {
		return this.indexable;
	}

	//------------------------------------------------

	public boolean isMaintainProxiedRepositoryMetadata() {
		return this.maintainProxiedRepositoryMetadata;
	}

	//------------------------------------------------

	public void setAllowWrite(boolean allowWrite) {
		this.allowWrite = allowWrite;
	}

	//------------------------------------------------

	public void setArtifactMaxAge(int artifactMaxAge) {
		this.artifactMaxAge = artifactMaxAge;
	}

	//------------------------------------------------

	public void setBrowseable(boolean browseable) {
		this.browseable = browseable;
	}

	//------------------------------------------------

	public void setChecksumPolicy(String checksumPolicy) {
		this.checksumPolicy = checksumPolicy;
	}

	//------------------------------------------------

	public void setDownloadRemoteIndexes(boolean downloadRemoteIndexes) {
		this.downloadRemoteIndexes = downloadRemoteIndexes;
	}

	//------------------------------------------------

	public void setId(String id) {
		this.id = id;
	}

	//------------------------------------------------

	public void setIndexable(boolean indexable) {
		this.indexable = indexable;
	}

	//------------------------------------------------

	public void setLocalStatus(String localStatus) {
		this.localStatus = localStatus;
	}

	//------------------------------------------------

	public void setLocalStorage(CLocalStorage localStorage) {
		this.localStorage = localStorage;
	}

	//------------------------------------------------

	public void setMaintainProxiedRepositoryMetadata(
			boolean maintainProxiedRepositoryMetadata) {
		this.maintainProxiedRepositoryMetadata = maintainProxiedRepositoryMetadata;
	}

	//------------------------------------------------

	public void setMetadataMaxAge(int metadataMaxAge) {
		this.metadataMaxAge = metadataMaxAge;
	}

	//------------------------------------------------

	public void setName(String name) {
		this.name = name;
	}

	//------------------------------------------------

	public void setNotFoundCacheTTL(int notFoundCacheTTL) {
		this.notFoundCacheTTL = notFoundCacheTTL;
	}

	//------------------------------------------------

	public void setProxyMode(String proxyMode) {
		this.proxyMode = proxyMode;
	}

	//------------------------------------------------

	public void setRealmId(String realmId) {
		this.realmId = realmId;
	}

	//------------------------------------------------

	public void setRemoteStorage(CRemoteStorage remoteStorage) {
		this.remoteStorage = remoteStorage;
	}

	//------------------------------------------------

	public void setRepositoryPolicy(String repositoryPolicy) {
		this.repositoryPolicy = repositoryPolicy;
	}

	//------------------------------------------------

	public void setType(String type) {
		this.type = type;
	}

    /**
     * An instance field, not static, so each object carries its own copy and Java serialization
     * writes it with the object; being final, it has no setter and keeps this value.
     */
    public final String modelVersion = "1.0.3";

	/**
	 * Marked transient, so Java serialization skips it and a deserialized copy has it null; it is
	 * public and has no accessor.
	 */
	public transient String defaultLocalStorageUrl;

	private String modelEncoding = "UTF-8";

    public void setModelEncoding( String modelEncoding ){
        this.modelEncoding = modelEncoding;
    }

    public String getModelEncoding(){
        return modelEncoding;
    }
}
