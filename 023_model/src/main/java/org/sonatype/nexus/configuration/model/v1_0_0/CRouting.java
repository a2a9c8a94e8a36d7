/*
 * Serializable bean grouping a CGroupsSetting and a CRepositoriesSetting with a "UTF-8" model
 * encoding; neither nested object is created by default, so both getters return null until the
 * matching setter is called.
 */
package org.sonatype.nexus.configuration.model.v1_0_0;

import java.io.Serializable;

public class CRouting
    implements Serializable
{
    /**
     * Held by reference, so the getter hands back the same instance that the setter received.
     */
    private CGroupsSetting groups;

    private CRepositoriesSetting repositories;

    private String modelEncoding = "UTF-8";

    public CGroupsSetting getGroups()
    {
        return this.groups;
    }

    public void setGroups( CGroupsSetting groups )
    {
        this.groups = groups;
    }

    public CRepositoriesSetting getRepositories()
    {
        return this.repositories;
    }

    public void setRepositories( CRepositoriesSetting repositories )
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
