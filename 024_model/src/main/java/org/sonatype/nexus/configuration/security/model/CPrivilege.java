/*
 * Mutable serializable base bean for privileges, holding an id, name, description, method and
 * model encoding; subclasses add their own fields on top.
 */
package org.sonatype.nexus.configuration.security.model;

import java.io.Serializable;

public class CPrivilege
    implements Serializable
{
    /**
     * Other records refer to a privilege by this value, as the role's privilege list does with
     * "all-read" in the writer test.
     */
    private String id;

    private String name;

    private String description;

    /**
     * A free string; the writer test stores "read" here, and no set of allowed values is checked.
     */
    private String method;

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

    public String getMethod()
    {
        return this.method;
    }

    public void setMethod( String method )
    {
        this.method = method;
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
