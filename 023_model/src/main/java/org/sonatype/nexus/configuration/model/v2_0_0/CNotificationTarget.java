/*
 * Groups a target id with three string lists, for externals, roles and users. Each list getter
 * creates and keeps an empty ArrayList when its field is null, so reads never return null and
 * additions through the returned list persist on this object.
 */
package org.sonatype.nexus.configuration.model.v2_0_0;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CNotificationTarget
    implements Serializable
{
    private List<String> targetExternals;

    private String targetId;

    private List<String> targetRoles;

    private List<String> targetUsers;

    private String modelEncoding = "UTF-8";

    public List<String> getTargetExternals()
    {
        if ( this.targetExternals == null )
        {
            this.targetExternals = new ArrayList<String>();
        }
        return this.targetExternals;
    }

    /**
     * Stores the caller's list reference itself, not a copy, so later changes to that list show
     * through getTargetExternals. Passing null makes the next read create a fresh empty list.
     */
    public void setTargetExternals( List<String> targetExternals )
    {
        this.targetExternals = targetExternals;
    }

    public String getTargetId()
    {
        return this.targetId;
    }

    public void setTargetId( String targetId )
    {
        this.targetId = targetId;
    }

    public List<String> getTargetRoles()
    {
        if ( this.targetRoles == null )
        {
            this.targetRoles = new ArrayList<String>();
        }
        return this.targetRoles;
    }

    public void setTargetRoles( List<String> targetRoles )
    {
        this.targetRoles = targetRoles;
    }

    public List<String> getTargetUsers()
    {
        if ( this.targetUsers == null )
        {
            this.targetUsers = new ArrayList<String>();
        }
        return this.targetUsers;
    }

    public void setTargetUsers( List<String> targetUsers )
    {
        this.targetUsers = targetUsers;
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
