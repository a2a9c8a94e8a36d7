/*
 * Describes one repository as a serializable bean: identity and naming strings, a provider role
 * and hint, local and optional remote storage, mirrors, a write policy and local status as free
 * strings, a not-found cache setting and six flags. Every accessor only reads or replaces its own
 * field. getMirrors is the only one that builds a value, an empty list, when its field is null.
 */
package org.sonatype.nexus.configuration.model.v2_5_0;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CRepository
    implements Serializable
{
    /**
     * Typed as Object, so callers must cast it, and the bean only serializes if the stored value
     * is serializable too.
     */
    private Object externalConfiguration;

    private String id;

    private String localStatus;

    /**
     * localStorage and remoteStorage both start null and stay so until set, because nothing here
     * builds either.
     */
    private CLocalStorage localStorage;

    /**
     * Separate from the mirror list inside CRemoteStorage; the two lists are not linked, so adding
     * to one leaves the other unchanged.
     */
    private List<CMirror> mirrors;

    private String name;

    /**
     * An int that reads 0 until set and is independent of notFoundCacheActive; nothing here ties
     * the TTL to the flag.
     */
    private int notFoundCacheTTL;

    private String pathPrefix;

    private String providerHint;

    private String providerRole;

    private CRemoteStorage remoteStorage;

    private String writePolicy;

    /**
     * All six boolean flags start false on a new instance, so a repository built here is not
     * browseable, exposed, indexable, searchable or user-managed until the setters are called.
     */
    private boolean browseable;

    private boolean exposed;

    private boolean indexable;

    private boolean notFoundCacheActive;

    private boolean searchable;

    private boolean userManaged;

    private String modelEncoding = "UTF-8";

    public Object getExternalConfiguration()
    {
        return this.externalConfiguration;
    }

    public void setExternalConfiguration( Object externalConfiguration )
    {
        this.externalConfiguration = externalConfiguration;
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

    /**
     * Returns the live list, storing a new empty ArrayList first when the field is null; after
     * setMirrors(null), the next call starts a fresh empty list.
     */
    public List<CMirror> getMirrors()
    {
        if ( this.mirrors == null )
        {
            this.mirrors = new ArrayList<CMirror>();
        }
        return this.mirrors;
    }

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

    public String getProviderHint()
    {
        return this.providerHint;
    }

    public void setProviderHint( String providerHint )
    {
        this.providerHint = providerHint;
    }

    public String getProviderRole()
    {
        return this.providerRole;
    }

    public void setProviderRole( String providerRole )
    {
        this.providerRole = providerRole;
    }

    public CRemoteStorage getRemoteStorage()
    {
        return this.remoteStorage;
    }

    public void setRemoteStorage( CRemoteStorage remoteStorage )
    {
        this.remoteStorage = remoteStorage;
    }

    public String getWritePolicy()
    {
        return this.writePolicy;
    }

    public void setWritePolicy( String writePolicy )
    {
        this.writePolicy = writePolicy;
    }

    public boolean isBrowseable()
    {
        return this.browseable;
    }

    public void setBrowseable( boolean browseable )
    {
        this.browseable = browseable;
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

    public boolean isNotFoundCacheActive()
    {
        return this.notFoundCacheActive;
    }

    public void setNotFoundCacheActive( boolean notFoundCacheActive )
    {
        this.notFoundCacheActive = notFoundCacheActive;
    }

    public boolean isSearchable()
    {
        return this.searchable;
    }

    public void setSearchable( boolean searchable )
    {
        this.searchable = searchable;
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
