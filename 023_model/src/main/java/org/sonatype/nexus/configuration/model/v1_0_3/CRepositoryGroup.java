/*
 * Records one repository group as an identifier, a name and an ordered list of repository strings,
 * all through simple accessors.
 */
package org.sonatype.nexus.configuration.model.v1_0_3;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CRepositoryGroup
    implements Serializable
{
    private String groupId;

    private String name;

    private List<String> repositories;

    private String modelEncoding = "UTF-8";

    public String getGroupId()
    {
        return this.groupId;
    }

    public void setGroupId( String groupId )
    {
        this.groupId = groupId;
    }

    public String getName()
    {
        return this.name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    /**
     * If the list is null, a new empty ArrayList is stored and returned, so the result is never
     * null and entries added to it are kept.
     */
    public List<String> getRepositories()
    {
        if ( this.repositories == null )
        {
            this.repositories = new ArrayList();
        }
        return this.repositories;
    }

    /**
     * Holds the given list directly rather than copying it.
     */
    public void setRepositories( List<String> repositories )
    {
        this.repositories = repositories;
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
