/*
 * Holds one user as a mutable, serializable bean with an id, name, password, status, email and a
 * list of role ids. Every scalar accessor stores and returns its value unchanged, with no
 * validation.
 */
package org.sonatype.jsecurity.model.v2_0_0;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CUser
    implements Serializable
{
    private String id;

    private String name;

    private String password;

    private String status;

    private String email;

    /**
     * Holds role ids as plain strings. Duplicates and unknown ids are kept as given.
     */
    private List<String> roles;

    /**
     * Defaults to UTF-8 and is not read by any other member of this class.
     */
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

    public String getPassword()
    {
        return this.password;
    }

    public void setPassword( String password )
    {
        this.password = password;
    }

    public String getStatus()
    {
        return this.status;
    }

    public void setStatus( String status )
    {
        this.status = status;
    }

    public String getEmail()
    {
        return this.email;
    }

    public void setEmail( String email )
    {
        this.email = email;
    }

    /**
     * Lazily creates the list so a fresh user can take roles through getRoles().add(...). The
     * returned list is the field itself, not a copy.
     */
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
