/*
 * Describes a named group in the configuration model: an id, name, type, path prefix, local
 * storage reference and a list of member repositories, held as a serializable bean with getter and
 * setter pairs. Members are kept as plain strings rather than CRepository objects, so nothing here
 * checks that a listed member exists.
 */
package org.sonatype.nexus.configuration.model.v1_0_8;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CRepositoryGroup
    implements Serializable
{
    private String groupId;

    private CLocalStorage localStorage;

    private String name;

    private String pathPrefix;

    private List<String> repositories;

    private String type;

    private String modelEncoding = "UTF-8";

    public String getGroupId()
    {
        return this.groupId;
    }

    public void setGroupId( String groupId )
    {
        this.groupId = groupId;
    }

    public CLocalStorage getLocalStorage()
    {
        return this.localStorage;
    }

    public void setLocalStorage( CLocalStorage localStorage )
    {
        this.localStorage = localStorage;
    }

    public String getName()
    {
        return this.name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public String getPathPrefix()
    {
        return this.pathPrefix;
    }

    public void setPathPrefix( String pathPrefix )
    {
        this.pathPrefix = pathPrefix;
    }

    /**
     * Returns an empty list created on first access instead of null, so callers can append members
     * directly; the stored list is returned, not a copy.
     */
    public List<String> getRepositories()
    {
        if ( this.repositories == null )
        {
            this.repositories = new ArrayList();
        }
        return this.repositories;
    }

    public void setRepositories( List<String> repositories )
    {
        this.repositories = repositories;
    }

    public String getType()
    {
        return this.type;
    }

    public void setType( String type )
    {
        this.type = type;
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
