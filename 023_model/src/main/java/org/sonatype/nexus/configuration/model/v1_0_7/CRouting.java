/*
 * Groups routing options: a nested groups setting, a not-found cache TTL and a follow-links flag,
 * held in a serializable bean with plain accessors.
 */
package org.sonatype.nexus.configuration.model.v1_0_7;

import java.io.Serializable;

public class CRouting
    implements Serializable
{
    /**
     * Has no default, and getGroups never creates one, so it stays null until setGroups is called
     * and callers have to handle null.
     */
    private CGroupsSetting groups;

    /**
     * Defaults to 1440, and followLinks defaults to true; setNotFoundCacheTTL accepts any int,
     * zero or negative included.
     */
    private int notFoundCacheTTL = 1440;

    private boolean followLinks = true;

    private String modelEncoding = "UTF-8";

    public CGroupsSetting getGroups()
    {
        return this.groups;
    }

    public void setGroups( CGroupsSetting groups )
    {
        this.groups = groups;
    }

    public int getNotFoundCacheTTL()
    {
        return this.notFoundCacheTTL;
    }

    public void setNotFoundCacheTTL( int notFoundCacheTTL )
    {
        this.notFoundCacheTTL = notFoundCacheTTL;
    }

    public boolean isFollowLinks()
    {
        return this.followLinks;
    }

    public void setFollowLinks( boolean followLinks )
    {
        this.followLinks = followLinks;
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
