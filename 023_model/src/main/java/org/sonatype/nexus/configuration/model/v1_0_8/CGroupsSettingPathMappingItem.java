/*
 * Describes one path-mapping rule for a group: an id, a group id, a route pattern, a route type
 * and a list of repository strings. It is a serializable bean with unchecked setters, so neither
 * the pattern's syntax nor the type's allowed values are enforced here.
 */
package org.sonatype.nexus.configuration.model.v1_0_8;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CGroupsSettingPathMappingItem
    implements Serializable
{
    private String groupId;

    private String id;

    private List<String> repositories;

    private String routePattern;

    private String routeType;

    private String modelEncoding = "UTF-8";

    public String getGroupId()
    {
        return this.groupId;
    }

    public void setGroupId( String groupId )
    {
        this.groupId = groupId;
    }

    public String getId()
    {
        return this.id;
    }

    public void setId( String id )
    {
        this.id = id;
    }

    /**
     * Creates and keeps an empty list when none is set, so adding a repository needs no prior
     * setRepositories call. Duplicates are kept as given.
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

    public String getRoutePattern()
    {
        return this.routePattern;
    }

    public void setRoutePattern( String routePattern )
    {
        this.routePattern = routePattern;
    }

    public String getRouteType()
    {
        return this.routeType;
    }

    public void setRouteType( String routeType )
    {
        this.routeType = routeType;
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
