/*
 * Holds one privilege as a mutable, serializable bean with an id, name, description, type and a
 * list of key/value properties. The accessors read and write the fields directly, with no checks.
 * The only exception is the properties getter, which creates its list on first use.
 */
package org.sonatype.jsecurity.model.v2_0_0;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CPrivilege
    implements Serializable
{
    private String id;

    private String name;

    private String description;

    private String type;

    private List<CProperty> properties;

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

    public String getType()
    {
        return this.type;
    }

    public void setType( String type )
    {
        this.type = type;
    }

    /**
     * Creates an empty list on the first call and returns the live field, so callers add
     * properties through it. After setProperties(null), the next call starts a fresh empty list.
     */
    public List<CProperty> getProperties()
    {
        if ( this.properties == null )
        {
            this.properties = new ArrayList();
        }
        return this.properties;
    }

    public void setProperties( List<CProperty> properties )
    {
        this.properties = properties;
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
