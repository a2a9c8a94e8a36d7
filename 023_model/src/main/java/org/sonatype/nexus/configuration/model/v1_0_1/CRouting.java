/*
 * Holds routing settings: a followLinks flag that defaults to true, a not-found cache TTL that
 * defaults to 1440, and a CGroupsSetting that stays null until setGroups is called.
 */
package org.sonatype.nexus.configuration.model.v1_0_1;

import java.io.Serializable;

public class CRouting
    implements Serializable
{
    private boolean followLinks = true;

    private int notFoundCacheTTL = 1440;

    /**
     * Unlike the list fields in these model classes, this is not created on first use, so
     * getGroups can return null.
     */
    private CGroupsSetting groups;

    public CGroupsSetting getGroups()
    {
        return this.groups;
    }

    public int getNotFoundCacheTTL()
    {
        return this.notFoundCacheTTL;
    }

    public boolean isFollowLinks()
    {
        return this.followLinks;
    }

    public void setFollowLinks( boolean followLinks )
    {
        this.followLinks = followLinks;
    }

    public void setGroups( CGroupsSetting groups )
    {
        this.groups = groups;
    }

    public void setNotFoundCacheTTL( int notFoundCacheTTL )
    {
        this.notFoundCacheTTL = notFoundCacheTTL;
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
