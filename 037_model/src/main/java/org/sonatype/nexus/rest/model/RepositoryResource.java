/*
 * Carries the editable settings of one repository on top of RepositoryBaseResource: write, browse
 * and index flags, a cache TTL, policy strings, storage URLs and an optional nested remote storage
 * block. Each property is a plain field with a getter and setter that store and return the value
 * unchanged. Booleans start false, the TTL starts at zero and the references start null.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;

public class RepositoryResource
    extends org.sonatype.nexus.rest.model.RepositoryBaseResource
    implements Serializable
{

    private boolean allowWrite;

    private boolean browseable;

    private boolean indexable;

    /**
     * An int with no range check, so zero or negative values are stored as given.
     */
    private int notFoundCacheTTL;

    private String repoPolicy;

    private String checksumPolicy;

    private boolean downloadRemoteIndexes;

    private String overrideLocalStorageUrl;

    private String defaultLocalStorageUrl;

    /**
     * Null unless set; the same object is returned by reference, so edits through the getter
     * change this resource.
     */
    private org.sonatype.nexus.rest.model.RepositoryResourceRemoteStorage remoteStorage;

    public String getChecksumPolicy()
    {
        return checksumPolicy;
    }

    public String getDefaultLocalStorageUrl()
    {
        return defaultLocalStorageUrl;
    }

    public int getNotFoundCacheTTL()
    {
        return notFoundCacheTTL;
    }

    public String getOverrideLocalStorageUrl()
    {
        return overrideLocalStorageUrl;
    }

    /**
     * May return null when no remote storage was set.
     */
    public org.sonatype.nexus.rest.model.RepositoryResourceRemoteStorage getRemoteStorage()
    {
        return remoteStorage;
    }

    public String getRepoPolicy()
    {
        return repoPolicy;
    }

    public boolean isAllowWrite()
    {
        return allowWrite;
    }

    public boolean isBrowseable()
    {
        return browseable;
    }

    public boolean isDownloadRemoteIndexes()
    {
        return downloadRemoteIndexes;
    }

    public boolean isIndexable()
    {
        return indexable;
    }

    public void setAllowWrite( boolean allowWrite )
    {
        this.allowWrite = allowWrite;
    }

    public void setBrowseable( boolean browseable )
    {
        this.browseable = browseable;
    }

    public void setChecksumPolicy( String checksumPolicy )
    {
        this.checksumPolicy = checksumPolicy;
    }

    public void setDefaultLocalStorageUrl( String defaultLocalStorageUrl )
    {
        this.defaultLocalStorageUrl = defaultLocalStorageUrl;
    }

    public void setDownloadRemoteIndexes( boolean downloadRemoteIndexes )
    {
        this.downloadRemoteIndexes = downloadRemoteIndexes;
    }

    public void setIndexable( boolean indexable )
    {
        this.indexable = indexable;
    }

    public void setNotFoundCacheTTL( int notFoundCacheTTL )
    {
        this.notFoundCacheTTL = notFoundCacheTTL;
    }

    public void setOverrideLocalStorageUrl( String overrideLocalStorageUrl )
    {
        this.overrideLocalStorageUrl = overrideLocalStorageUrl;
    }

    /**
     * Stores the reference without copying.
     */
    public void setRemoteStorage( org.sonatype.nexus.rest.model.RepositoryResourceRemoteStorage remoteStorage )
    {
        this.remoteStorage = remoteStorage;
    }

    public void setRepoPolicy( String repoPolicy )
    {
        this.repoPolicy = repoPolicy;
    }

    /**
     * Defaults to UTF-8; this class only stores and returns it.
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
