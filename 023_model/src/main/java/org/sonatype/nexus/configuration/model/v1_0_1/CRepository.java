/*
 * Describes one repository's configuration: id and name; availability, read-only, browse, offline
 * and index flags; three age or TTL counters; a storage policy string; a realm id; and the local
 * and remote storage objects. Every field either has a default or starts null, and each setter
 * replaces its field without checks or rules that tie fields together. The model version string is
 * fixed for each instance, and defaultLocalStorageUrl is a public transient field that has no
 * getter or setter.
 */
package org.sonatype.nexus.configuration.model.v1_0_1;

import java.io.Serializable;

public class CRepository
    implements Serializable
{
    private String id;

    private String name;

    private boolean available = true;

    private boolean readOnly = false;

    private boolean browseable = true;

    private boolean offline = false;

    private boolean indexable = true;

    /**
     * All three counters default to 1440 and accept any int, including zero and negative values.
     */
    private int notFoundCacheTTL = 1440;

    private int artifactMaxAge = 1440;

    private int metadataMaxAge = 1440;

    private boolean maintainProxiedRepositoryMetadata = false;

    /**
     * Policy for how any files are stored in this repository; either "release" or "snapshot".
     */
    private String repositoryPolicy = "release";

    private String realmId;

    /**
     * Both storage objects start null and are returned as the stored references, so changes made
     * through a getter's result show up in this repository.
     */
    private CLocalStorage localStorage;

    private CRemoteStorage remoteStorage;

    /**
     * These match the policy default and its alternative, but setRepositoryPolicy does not compare
     * its argument with them.
     */
    public static final String REPOSITORY_TYPE_RELEASE = "release";

    public static final String REPOSITORY_TYPE_SNAPSHOT = "snapshot";


    public int getArtifactMaxAge()
    {
        return this.artifactMaxAge;
    }

    public String getId()
    {
        return this.id;
    }

    public CLocalStorage getLocalStorage()
    {
        return this.localStorage;
    }

    public int getMetadataMaxAge()
    {
        return this.metadataMaxAge;
    }

    public String getName()
    {
        return this.name;
    }

    public int getNotFoundCacheTTL()
    {
        return this.notFoundCacheTTL;
    }

    public String getRealmId()
    {
        return this.realmId;
    }

    public CRemoteStorage getRemoteStorage()
    {
        return this.remoteStorage;
    }

    public String getRepositoryPolicy()
    {
        return this.repositoryPolicy;
    }

    public boolean isAvailable()
    {
        return this.available;
    }

    public boolean isBrowseable()
    {
        return this.browseable;
    }

    public boolean isIndexable()
    {
        return this.indexable;
    }

    public boolean isMaintainProxiedRepositoryMetadata()
    {
        return this.maintainProxiedRepositoryMetadata;
    }

    public boolean isOffline()
    {
        return this.offline;
    }

    public boolean isReadOnly()
    {
        return this.readOnly;
    }

    public void setArtifactMaxAge( int artifactMaxAge )
    {
        this.artifactMaxAge = artifactMaxAge;
    }

    public void setAvailable( boolean available )
    {
        this.available = available;
    }

    public void setBrowseable( boolean browseable )
    {
        this.browseable = browseable;
    }

    public void setId( String id )
    {
        this.id = id;
    }

    public void setIndexable( boolean indexable )
    {
        this.indexable = indexable;
    }

    public void setLocalStorage( CLocalStorage localStorage )
    {
        this.localStorage = localStorage;
    }

    public void setMaintainProxiedRepositoryMetadata( boolean maintainProxiedRepositoryMetadata )
    {
        this.maintainProxiedRepositoryMetadata = maintainProxiedRepositoryMetadata;
    }

    public void setMetadataMaxAge( int metadataMaxAge )
    {
        this.metadataMaxAge = metadataMaxAge;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public void setNotFoundCacheTTL( int notFoundCacheTTL )
    {
        this.notFoundCacheTTL = notFoundCacheTTL;
    }

    public void setOffline( boolean offline )
    {
        this.offline = offline;
    }

    public void setReadOnly( boolean readOnly )
    {
        this.readOnly = readOnly;
    }

    public void setRealmId( String realmId )
    {
        this.realmId = realmId;
    }

    public void setRemoteStorage( CRemoteStorage remoteStorage )
    {
        this.remoteStorage = remoteStorage;
    }

    public void setRepositoryPolicy( String repositoryPolicy )
    {
        this.repositoryPolicy = repositoryPolicy;
    }

    /**
     * Public and final, so every instance reports "1.0.1" and no setter can change it; as a
     * non-transient instance field, it is written out when the object is serialized.
     */
    public final String modelVersion = "1.0.1";

    /**
     * Transient, so Java serialization skips it and a deserialized copy has it null; code reads
     * and writes it directly.
     */
    public transient String defaultLocalStorageUrl;

    /**
     * Defaults to "UTF-8"; setModelEncoding stores any string, null included.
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
