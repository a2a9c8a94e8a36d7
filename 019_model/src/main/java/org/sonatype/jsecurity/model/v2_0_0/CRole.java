/*
 * Holds one role as a mutable, serializable bean with an id, name, description, a session timeout,
 * and two lists of privilege ids and role ids given as plain strings. Both list getters create an
 * empty list on first use and return the live list, so callers fill them in place.
 */
package org.sonatype.jsecurity.model.v2_0_0;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CRole
    implements Serializable
{
    private String id;

    private String name;

    private String description;

    /**
     * Defaults to 0. The security writer test expects no sessionTimeout element for a role left at
     * this value.
     */
    private int sessionTimeout;

    /**
     * Entries are privilege ids, such as the test's p1. Nothing in this class checks that they
     * match a declared privilege.
     */
    private List<String> privileges;

    private List<String> roles;

    private String modelEncoding = "UTF-8";

    public String getId()
    {
        return this.id;
    }

    public void setId( String id )
    {
        this.id = id;
    }

    public String getName()
    {
        return this.name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public String getDescription()
    {
        return this.description;
    }

    public void setDescription( String description )
    {
        this.description = description;
    }

    public int getSessionTimeout()
    {
        return this.sessionTimeout;
    }

    public void setSessionTimeout( int sessionTimeout )
    {
        this.sessionTimeout = sessionTimeout;
    }

    public List<String> getPrivileges()
    {
        if ( this.privileges == null )
        {
            this.privileges = new ArrayList();
        }
        return this.privileges;
    }

    public void setPrivileges( List<String> privileges )
    {
        this.privileges = privileges;
    }

    public List<String> getRoles()
    {
        if ( this.roles == null )
        {
            this.roles = new ArrayList();
        }
        return this.roles;
    }

    public void setRoles( List<String> roles )
    {
        this.roles = roles;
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
