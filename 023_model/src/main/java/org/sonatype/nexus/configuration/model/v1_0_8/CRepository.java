/*
 * Holds one repository entry of the configuration model as a serializable bean: private fields,
 * each read and written through a plain getter and setter pair. Most fields start with a fixed
 * default, so a new instance already carries type maven2, policy release and three ages of 1440
 * before any setter runs. The id, name, pathPrefix and both storage references stay null until
 * set. The mirror list is the only collection and is created on first read. No setter checks its
 * argument, so any validation must happen in the code that fills or reads this object.
 */
package org.sonatype.nexus.configuration.model.v1_0_8;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CRepository
    implements Serializable
{
    /**
     * Defaults to 1440, as do metadataMaxAge and notFoundCacheTTL; the class fixes no unit, and
     * the setter accepts any int, including zero and negative values.
     */
    private int artifactMaxAge = 1440;

    /**
     * This default and those of localStatus, proxyMode, repositoryPolicy and type are free text:
     * the setters take any string, null included, without checking it against a known set.
     */
    private String checksumPolicy = "warn";

    private String id;

    private String localStatus = "inService";

    private CLocalStorage localStorage;

    private int metadataMaxAge = 1440;

    private List<CMirror> mirrors;

    private String name;

    private int notFoundCacheTTL = 1440;

    private String pathPrefix;

    private String proxyMode = "allow";

    private CRemoteStorage remoteStorage;

    private String repositoryPolicy = "release";

    private String type = "maven2";

    /**
     * Booleans without an initializer start false: allowWrite, downloadRemoteIndexes and
     * maintainProxiedRepositoryMetadata; browseable, exposed, indexable, notFoundCacheActive and
     * userManaged start true.
     */
    private boolean allowWrite;

    private boolean browseable = true;

    private boolean downloadRemoteIndexes;

    private boolean exposed = true;

    private boolean indexable = true;

    private boolean maintainProxiedRepositoryMetadata;

    private boolean notFoundCacheActive = true;

    private boolean userManaged = true;

    /**
     * Each instance keeps its own encoding string, UTF-8 unless set; nothing in this class reads
     * it.
     */
    private String modelEncoding = "UTF-8";

    public int getArtifactMaxAge()
    {
        return this.artifactMaxAge;
    }

    public void setArtifactMaxAge( int artifactMaxAge )
    {
        this.artifactMaxAge = artifactMaxAge;
    }

    public String getChecksumPolicy()
    {
        return this.checksumPolicy;
    }

    public void setChecksumPolicy( String checksumPolicy )
    {
        this.checksumPolicy = checksumPolicy;
    }

    public String getId()
    {
        return this.id;
    }

    public void setId( String id )
    {
        this.id = id;
    }

    public String getLocalStatus()
    {
        return this.localStatus;
    }

    public void setLocalStatus( String localStatus )
    {
        this.localStatus = localStatus;
    }

    public CLocalStorage getLocalStorage()
    {
        return this.localStorage;
    }

    public void setLocalStorage( CLocalStorage localStorage )
    {
        this.localStorage = localStorage;
    }

    public int getMetadataMaxAge()
    {
        return this.metadataMaxAge;
    }

    public void setMetadataMaxAge( int metadataMaxAge )
    {
        this.metadataMaxAge = metadataMaxAge;
    }

    /**
     * Creates an empty ArrayList the first time the field is null, so the result is never null and
     * items added to it land in this object; after setMirrors(null), the next call creates a fresh
     * empty list.
     */
    public List<CMirror> getMirrors()
    {
        if ( this.mirrors == null )
        {
            this.mirrors = new ArrayList();
        }
        return this.mirrors;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to that list show through
     * getMirrors.
     */
    public void setMirrors( List<CMirror> mirrors )
    {
        this.mirrors = mirrors;
    }

    public String getName()
    {
        return this.name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public int getNotFoundCacheTTL()
    {
        return this.notFoundCacheTTL;
    }

    public void setNotFoundCacheTTL( int notFoundCacheTTL )
    {
        this.notFoundCacheTTL = notFoundCacheTTL;
    }

    public String getPathPrefix()
    {
        return this.pathPrefix;
    }

    public void setPathPrefix( String pathPrefix )
    {
        this.pathPrefix = pathPrefix;
    }

    public String getProxyMode()
    {
        return this.proxyMode;
    }

    public void setProxyMode( String proxyMode )
    {
        this.proxyMode = proxyMode;
    }

    public CRemoteStorage getRemoteStorage()
    {
        return this.remoteStorage;
    }

    public void setRemoteStorage( CRemoteStorage remoteStorage )
    {
        this.remoteStorage = remoteStorage;
    }

    public String getRepositoryPolicy()
    {
        return this.repositoryPolicy;
    }

    public void setRepositoryPolicy( String repositoryPolicy )
    {
        this.repositoryPolicy = repositoryPolicy;
    }

    public String getType()
    {
        return this.type;
    }

    public void setType( String type )
    {
        this.type = type;
    }

    public boolean isAllowWrite()
    {
        return this.allowWrite;
    }

    public void setAllowWrite( boolean allowWrite )
    {
        this.allowWrite = allowWrite;
    }

    public boolean isBrowseable()
    {
        return this.browseable;
    }

    public void setBrowseable( boolean browseable )
    {
        this.browseable = browseable;
    }

    public boolean isDownloadRemoteIndexes()
    {
        return this.downloadRemoteIndexes;
    }

    public void setDownloadRemoteIndexes( boolean downloadRemoteIndexes )
    {
        this.downloadRemoteIndexes = downloadRemoteIndexes;
    }

    public boolean isExposed()
    {
        return this.exposed;
    }

    public void setExposed( boolean exposed )
    {
        this.exposed = exposed;
    }

    public boolean isIndexable()
    {
        return this.indexable;
    }

    public void setIndexable( boolean indexable )
    {
        this.indexable = indexable;
    }

    public boolean isMaintainProxiedRepositoryMetadata()
    {
        return this.maintainProxiedRepositoryMetadata;
    }

    public void setMaintainProxiedRepositoryMetadata( boolean maintainProxiedRepositoryMetadata )
    {
        this.maintainProxiedRepositoryMetadata = maintainProxiedRepositoryMetadata;
    }

    public boolean isNotFoundCacheActive()
    {
        return this.notFoundCacheActive;
    }

    public void setNotFoundCacheActive( boolean notFoundCacheActive )
    {
        this.notFoundCacheActive = notFoundCacheActive;
    }

    public boolean isUserManaged()
    {
        return this.userManaged;
    }

    public void setUserManaged( boolean userManaged )
    {
        this.userManaged = userManaged;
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
