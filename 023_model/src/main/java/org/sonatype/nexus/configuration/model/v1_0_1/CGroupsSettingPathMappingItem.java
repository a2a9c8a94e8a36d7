/*
 * Describes one path mapping rule: an id, a route pattern, a route type and a list of repository
 * strings. The three public constants give route type values, but setRouteType stores whatever
 * string it receives. The repository list is created lazily in getRepositories, and both
 * addRepository and removeRepository go through that getter.
 */
package org.sonatype.nexus.configuration.model.v1_0_1;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CGroupsSettingPathMappingItem
    implements Serializable
{
    private String id;

    private String routePattern;

    private String routeType;

    private List repositories;

    /**
     * Candidate values for routeType; nothing in this class checks routeType against them.
     */
    public static final String EXCLUSION_RULE_TYPE = "exclusive";

    public static final String INCLUSION_RULE_TYPE = "inclusive";

    public static final String BLOCKING_RULE_TYPE = "blocking";


    public void addRepository( String string )
    {
        // The parameter is already typed String, so this check rejects only null, which throws
        // ClassCastException.
        if ( !(string instanceof String) )
        {
            throw new ClassCastException( "CGroupsSettingPathMappingItem.addRepositories(string) parameter must be instanceof " + String.class.getName() );
        }
        this.getRepositories().add( string );
    }

    public String getId()
    {
        return this.id;
    }

    public List getRepositories()
    {
        // A null list, whether never set or cleared with setRepositories(null), is replaced here
        // by a new empty ArrayList.
        if ( this.repositories == null )
        {
            this.repositories = new ArrayList();
        }

        return this.repositories;
    }

    public String getRoutePattern()
    {
        return this.routePattern;
    }

    public String getRouteType()
    {
        return this.routeType;
    }

    public void removeRepository( String string )
    {
        if ( !(string instanceof String) )
        {
            throw new ClassCastException( "CGroupsSettingPathMappingItem.removeRepositories(string) parameter must be instanceof " + String.class.getName() );
        }
        this.getRepositories().remove( string );
    }

    public void setId( String id )
    {
        this.id = id;
    }

    public void setRepositories( List repositories )
    {
        this.repositories = repositories;
    }

    public void setRoutePattern( String routePattern )
    {
        this.routePattern = routePattern;
    }

    public void setRouteType( String routeType )
    {
        this.routeType = routeType;
    }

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
