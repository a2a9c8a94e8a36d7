/*
 * Records a plugin entry as id, name, status and type strings plus an untyped
 * externalConfiguration value; each member is a plain field with a direct getter and setter.
 */
package org.sonatype.nexus.configuration.model.v2_0_0;

import java.io.Serializable;

public class CPlugin
    implements Serializable
{
    /**
     * Declared as Object, so any value can be stored and callers must cast it on read. Serializing
     * a CPlugin that holds a non-Serializable value here fails with NotSerializableException.
     */
    private Object externalConfiguration;

    private String id;

    private String name;

    private String status;

    private String type;

    private String modelEncoding = "UTF-8";

    public Object getExternalConfiguration()
    {
        return this.externalConfiguration;
    }

    public void setExternalConfiguration( Object externalConfiguration )
    {
        this.externalConfiguration = externalConfiguration;
    }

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

    public String getStatus()
    {
        return this.status;
    }

    public void setStatus( String status )
    {
        this.status = status;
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
