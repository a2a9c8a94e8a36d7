/*
 * Collects the group configuration: a list of CGroupsSettingPathMappingItem rules and a list of
 * CRepositoryGroup entries. Both lists work the same way: each is built empty on first get,
 * changed through typed add and remove methods, and can be replaced entirely by a setter that
 * keeps the caller's list. The two lists are independent, and nothing here links a mapping to a
 * group.
 */
package org.sonatype.nexus.configuration.model.v1_0_1;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CRepositoryGrouping
    implements Serializable
{
    /**
     * Raw lists; the setters accept lists holding any element type, so only the add methods check
     * the element class.
     */
    private List pathMappings;

    private List repositoryGroups;


    public void addPathMapping( CGroupsSettingPathMappingItem cGroupsSettingPathMappingItem )
    {
        // The parameter type already fixes the class, so only null can fail this test; null throws
        // ClassCastException instead of being added.
        if ( !(cGroupsSettingPathMappingItem instanceof CGroupsSettingPathMappingItem) )
        {
            throw new ClassCastException( "CRepositoryGrouping.addPathMappings(cGroupsSettingPathMappingItem) parameter must be instanceof " + CGroupsSettingPathMappingItem.class.getName() );
        }
        this.getPathMappings().add( cGroupsSettingPathMappingItem );
    }

    public void addRepositoryGroup( CRepositoryGroup cRepositoryGroup )
    {
        if ( !(cRepositoryGroup instanceof CRepositoryGroup) )
        {
            throw new ClassCastException( "CRepositoryGrouping.addRepositoryGroups(cRepositoryGroup) parameter must be instanceof " + CRepositoryGroup.class.getName() );
        }
        this.getRepositoryGroups().add( cRepositoryGroup );
    }

    public List getPathMappings()
    {
        if ( this.pathMappings == null )
        {
            this.pathMappings = new ArrayList();
        }

        return this.pathMappings;
    }

    public List getRepositoryGroups()
    {
        if ( this.repositoryGroups == null )
        {
            this.repositoryGroups = new ArrayList();
        }

        return this.repositoryGroups;
    }

    public void removePathMapping( CGroupsSettingPathMappingItem cGroupsSettingPathMappingItem )
    {
        if ( !(cGroupsSettingPathMappingItem instanceof CGroupsSettingPathMappingItem) )
        {
            throw new ClassCastException( "CRepositoryGrouping.removePathMappings(cGroupsSettingPathMappingItem) parameter must be instanceof " + CGroupsSettingPathMappingItem.class.getName() );
        }
        // Removes the first element equal to the argument; with no match, the list is left
        // unchanged and no error is raised.
        this.getPathMappings().remove( cGroupsSettingPathMappingItem );
    }

    public void removeRepositoryGroup( CRepositoryGroup cRepositoryGroup )
    {
        if ( !(cRepositoryGroup instanceof CRepositoryGroup) )
        {
            throw new ClassCastException( "CRepositoryGrouping.removeRepositoryGroups(cRepositoryGroup) parameter must be instanceof " + CRepositoryGroup.class.getName() );
        }
        this.getRepositoryGroups().remove( cRepositoryGroup );
    }

    /**
     * A null argument is allowed; the next getPathMappings call then replaces it with a new empty
     * list.
     */
    public void setPathMappings( List pathMappings )
    {
        this.pathMappings = pathMappings;
    }

    public void setRepositoryGroups( List repositoryGroups )
    {
        this.repositoryGroups = repositoryGroups;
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
