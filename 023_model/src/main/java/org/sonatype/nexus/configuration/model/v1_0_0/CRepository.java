package org.sonatype.nexus.configuration.model.v1_0_0;

import java.io.Serializable;

/**
 * One repository entry. Each boolean flag has its own default, while id, name, realmId and both
 * storages start null.
 */
public class CRepository
    implements Serializable
{

    private String id;

    private String name;

    /**
     * available and offline are separate fields, and setting one never changes the other.
     */
    private boolean available = true;

    /**
     * readOnly, offline and available are independent. Nothing here rejects combinations such as
     * available but offline.
     */
    private boolean readOnly = false;

    private boolean browseable = true;

    private boolean offline = false;

    private boolean indexable = true;

    /**
     * notFoundCacheTTL and itemMaxAge both default to 1440. Neither is range-checked, so zero or
     * negative values are kept.
     */
    private int notFoundCacheTTL = 1440;

    private int itemMaxAge = 1440;

    /**
     * By default releases are served and snapshots are not, matching the javadoc on the accessors
     * below.
     */
    private boolean shouldServeReleases = true;

    private boolean shouldServeSnapshots = false;

    /**
     * Null unless set. It is a plain id string and is not checked against the realms held in
     * CSecurity.
     */
    private String realmId;

    /**
     * localStorage and remoteStorage are independent, and either or both may be null.
     */
    private CLocalStorage localStorage;

    private CRemoteStorage remoteStorage;

    /**
     * Get the id of repository.
     * 
     * 
     * @return String
     */
    public String getId()
    {
        return this.id;
    }  //-- String getId()

    public int getItemMaxAge()
    {
        return this.itemMaxAge;
    }  //-- int getItemMaxAge()

    public CLocalStorage getLocalStorage()
    {
        return this.localStorage;
    }  //-- CLocalStorage getLocalStorage()

    /**
     * Gets the name of repository.
     * 
     * 
     * @return String
     */
    public String getName()
    {
        return this.name;
    }  //-- String getName()

    public int getNotFoundCacheTTL()
    {
        return this.notFoundCacheTTL;
    }  //-- int getNotFoundCacheTTL()

    public String getRealmId()
    {
        return this.realmId;
    }  //-- String getRealmId()

    public CRemoteStorage getRemoteStorage()
    {
        // Returns null when no remote storage has been set, so callers check before use.
        return this.remoteStorage;
    }  //-- CRemoteStorage getRemoteStorage()

    /**
     * Property marks if repository is available or not.
     * 
     * 
     * @return boolean
     */
    public boolean isAvailable()
    {
        return this.available;
    }  //-- boolean isAvailable()

    /**
     * Property marks if repository is browseable or not.
     * 
     * 
     * @return boolean
     */
    public boolean isBrowseable()
    {
        return this.browseable;
    }  //-- boolean isBrowseable()

    /**
     * Property marks if repository should be indexed or not.
     * 
     * 
     * @return boolean
     */
    public boolean isIndexable()
    {
        return this.indexable;
    }  //-- boolean isIndexable()

    /**
     * Makes a repository localOnly if set to true.
     * 
     * 
     * @return boolean
     */
    public boolean isOffline()
    {
        return this.offline;
    }  //-- boolean isOffline()

    /**
     * Marks repository as read-only, not accepting uploads, if true.
     * 
     * 
     * @return boolean
     */
    public boolean isReadOnly()
    {
        return this.readOnly;
    }  //-- boolean isReadOnly()

    /**
     * Whether or not the repository should serve out requests for
     * release artifacts, default true.
     * 
     * 
     * @return boolean
     */
    public boolean isShouldServeReleases()
    {
        return this.shouldServeReleases;
    }  //-- boolean isShouldServeReleases()

    /**
     * Whether or not the repository should serve out requests for
     * snapshot artifacts, default false.
     * 
     * 
     * @return boolean
     */
    public boolean isShouldServeSnapshots()
    {
        return this.shouldServeSnapshots;
    }  //-- boolean isShouldServeSnapshots()

    /**
     * Property marks if repository is available or not.
     * 
     * 
     * @param available
     */
    public void setAvailable( boolean available )
    {
        this.available = available;
    }  //-- void setAvailable( boolean )

    /**
     * Property marks if repository is browseable or not.
     * 
     * 
     * @param browseable
     */
    public void setBrowseable( boolean browseable )
    {
        this.browseable = browseable;
    }  //-- void setBrowseable( boolean )

    /**
     * Set the id of repository.
     * 
     * 
     * @param id
     */
    public void setId( String id )
    {
        this.id = id;
    }  //-- void setId( String )

    /**
     * Property marks if repository should be indexed or not.
     * 
     * 
     * @param indexable
     */
    public void setIndexable( boolean indexable )
    {
        this.indexable = indexable;
    }  //-- void setIndexable( boolean )

    public void setItemMaxAge( int itemMaxAge )
    {
        this.itemMaxAge = itemMaxAge;
    }  //-- void setItemMaxAge( int )

    public void setLocalStorage( CLocalStorage localStorage )
    {
        this.localStorage = localStorage;
    }  //-- void setLocalStorage( CLocalStorage )

    /**
     * Sets the name of repository.
     * 
     * 
     * @param name
     */
    public void setName( String name )
    {
        this.name = name;
    }  //-- void setName( String )

    public void setNotFoundCacheTTL( int notFoundCacheTTL )
    {
        this.notFoundCacheTTL = notFoundCacheTTL;
    }  //-- void setNotFoundCacheTTL( int )

    /**
     * Makes a repository localOnly if set to true.
     * 
     * 
     * @param offline
     */
    public void setOffline( boolean offline )
    {
        this.offline = offline;
    }  //-- void setOffline( boolean )

    /**
     * Marks repository as read-only, not accepting uploads, if true.
     * 
     * 
     * @param readOnly
     */
    public void setReadOnly( boolean readOnly )
    {
        this.readOnly = readOnly;
    }  //-- void setReadOnly( boolean )

    public void setRealmId( String realmId )
    {
        this.realmId = realmId;
    }  //-- void setRealmId( String )

    public void setRemoteStorage( CRemoteStorage remoteStorage )
    {
        this.remoteStorage = remoteStorage;
    }  //-- void setRemoteStorage( CRemoteStorage )

    /**
     * Whether or not the repository should serve out requests for
     * release artifacts, default true.
     * 
     * 
     * @param shouldServeReleases
     */
    public void setShouldServeReleases( boolean shouldServeReleases )
    {
        this.shouldServeReleases = shouldServeReleases;
    }  //-- void setShouldServeReleases( boolean )

    /**
     * Whether or not the repository should serve out requests for
     * snapshot artifacts, default false.
     * 
     * 
     * @param shouldServeSnapshots
     */
    public void setShouldServeSnapshots( boolean shouldServeSnapshots )
    {
        this.shouldServeSnapshots = shouldServeSnapshots;
    }  //-- void setShouldServeSnapshots( boolean )

    /**
     * Defaults to UTF-8 for this object alone; other model objects keep their own value.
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
