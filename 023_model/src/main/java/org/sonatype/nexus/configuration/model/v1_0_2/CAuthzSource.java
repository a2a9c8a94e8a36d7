/*
 * Serializable bean holding an id, a type and a lazily created list of CProps entries, with a
 * "UTF-8" model encoding.
 */
package org.sonatype.nexus.configuration.model.v1_0_2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CAuthzSource
    implements Serializable
{
    private String id;

    private List<CProps> properties;

    /**
     * Unlike the list, this field has no default and stays null until setType is called.
     */
    private String type;

    private String modelEncoding = "UTF-8";

    public String getId()
    {
        return this.id;
    }

    public void setId( String id )
    {
        this.id = id;
    }

    /**
     * Does not return null: a null field is replaced by a new empty ArrayList, which is then
     * shared with the caller.
     */
    public List<CProps> getProperties()
    {
        if ( this.properties == null )
        {
            this.properties = new ArrayList();
        }
        return this.properties;
    }

    public void setProperties( List<CProps> properties )
    {
        this.properties = properties;
    }

    public String getType()
    {
        return this.type;
    }

    public void setType( String type )
    {
        this.type = type;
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
