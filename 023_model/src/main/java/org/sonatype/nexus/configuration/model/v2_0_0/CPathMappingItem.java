/*
 * Describes one mapping entry: an id, a group id, a route type string, and two string lists of
 * repositories and route patterns. The two list getters fill in an empty ArrayList on first
 * access, while the scalar fields stay null until set. All values are stored as given, without
 * validation.
 */
package org.sonatype.nexus.configuration.model.v2_0_0;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CPathMappingItem
    implements Serializable
{
    private String groupId;

    private String id;

    private List<String> repositories;

    private List<String> routePatterns;

    /**
     * Free-form string; nothing here limits it to a fixed set of values.
     */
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

    public List<String> getRepositories()
    {
        if ( this.repositories == null )
        {
            this.repositories = new ArrayList<String>();
        }
        return this.repositories;
    }

    public void setRepositories( List<String> repositories )
    {
        this.repositories = repositories;
    }

    /**
     * Returns the live list. For example, calling getRoutePatterns().add(p) on a fresh item leaves
     * a one-element list stored here, and a later read returns that same list.
     */
    public List<String> getRoutePatterns()
    {
        if ( this.routePatterns == null )
        {
            this.routePatterns = new ArrayList<String>();
        }
        return this.routePatterns;
    }

    public void setRoutePatterns( List<String> routePatterns )
    {
        this.routePatterns = routePatterns;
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
