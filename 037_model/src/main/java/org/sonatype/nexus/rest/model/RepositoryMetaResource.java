/*
 * Carries one repository's status figures, sizes and counts, alongside its id, type and format.
 * Every property is a plain field with a getter and setter that store and return the value
 * unchanged. Numeric fields start at zero, and no setter checks ranges, so negative or
 * inconsistent values, such as more hits than size, are stored as given.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;

public class RepositoryMetaResource
    implements Serializable
{

    private String id;

    private String repoType;

    private String format;

    /**
     * Long counters can hold values beyond the int range; a fresh instance reports zero for each.
     */
    private long notFoundCacheSize;

    private long notFoundCacheHits;

    private long notFoundCacheMisses;

    private long sizeOnDisk;

    private long freeSpaceOnDisk;

    private long fileCountInRepository;

    /**
     * The two error counts are int, unlike the long fields above, so values past 2147483647 cannot
     * be set.
     */
    private int localStorageErrorsCount;

    private int remoteStorageErrorsCount;

    public long getFileCountInRepository()
    {
        return fileCountInRepository;
    }

    public String getFormat()
    {
        return format;
    }

    public long getFreeSpaceOnDisk()
    {
        return freeSpaceOnDisk;
    }

    public String getId()
    {
        return id;
    }

    public int getLocalStorageErrorsCount()
    {
        return localStorageErrorsCount;
    }

    public long getNotFoundCacheHits()
    {
        return notFoundCacheHits;
    }

    public long getNotFoundCacheMisses()
    {
        return notFoundCacheMisses;
    }

    public long getNotFoundCacheSize()
    {
        return notFoundCacheSize;
    }

    public int getRemoteStorageErrorsCount()
    {
        return remoteStorageErrorsCount;
    }

    public String getRepoType()
    {
        return repoType;
    }

    public long getSizeOnDisk()
    {
        return sizeOnDisk;
    }

    public void setFileCountInRepository( long fileCountInRepository )
    {
        this.fileCountInRepository = fileCountInRepository;
    }

    public void setFormat( String format )
    {
        this.format = format;
    }

    public void setFreeSpaceOnDisk( long freeSpaceOnDisk )
    {
        this.freeSpaceOnDisk = freeSpaceOnDisk;
    }

    public void setId( String id )
    {
        this.id = id;
    }

    public void setLocalStorageErrorsCount( int localStorageErrorsCount )
    {
        this.localStorageErrorsCount = localStorageErrorsCount;
    }

    public void setNotFoundCacheHits( long notFoundCacheHits )
    {
        this.notFoundCacheHits = notFoundCacheHits;
    }

    public void setNotFoundCacheMisses( long notFoundCacheMisses )
    {
        this.notFoundCacheMisses = notFoundCacheMisses;
    }

    public void setNotFoundCacheSize( long notFoundCacheSize )
    {
        this.notFoundCacheSize = notFoundCacheSize;
    }

    public void setRemoteStorageErrorsCount( int remoteStorageErrorsCount )
    {
        this.remoteStorageErrorsCount = remoteStorageErrorsCount;
    }

    public void setRepoType( String repoType )
    {
        this.repoType = repoType;
    }

    public void setSizeOnDisk( long sizeOnDisk )
    {
        this.sizeOnDisk = sizeOnDisk;
    }

    /**
     * Defaults to UTF-8; only stored and returned here.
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
