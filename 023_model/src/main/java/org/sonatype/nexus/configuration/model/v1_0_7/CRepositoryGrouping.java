/*
 * Collects the grouping section of the model: a list of repository groups and a list of path
 * mapping rules, each its own mutable list. Both getters create and keep an empty list when the
 * field is null, so callers can add entries without a separate set step. A set call stores the
 * caller's own list, so later changes to it appear here. No link is checked between a mapping's
 * groupId and the groups list.
 */
package org.sonatype.nexus.configuration.model.v1_0_7;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CRepositoryGrouping
    implements Serializable
{
    private List<CGroupsSettingPathMappingItem> pathMappings;

    private List<CRepositoryGroup> repositoryGroups;

    private String modelEncoding = "UTF-8";

    public List<CGroupsSettingPathMappingItem> getPathMappings()
    {
        if ( this.pathMappings == null )
        {
            this.pathMappings = new ArrayList();
        }
        return this.pathMappings;
    }

    public void setPathMappings( List<CGroupsSettingPathMappingItem> pathMappings )
    {
        this.pathMappings = pathMappings;
    }

    public List<CRepositoryGroup> getRepositoryGroups()
    {
        if ( this.repositoryGroups == null )
        {
            this.repositoryGroups = new ArrayList();
        }
        return this.repositoryGroups;
    }

    public void setRepositoryGroups( List<CRepositoryGroup> repositoryGroups )
    {
        this.repositoryGroups = repositoryGroups;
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
