/*
 * Serializable bean describing a shadow entry: id, name, realm id, the id it shadows, a type
 * defaulting to "maven1", an available flag that starts true, a syncAtStartup flag that starts
 * false, and a "UTF-8" model encoding. Accessors read and overwrite single fields with no checks
 * across fields.
 */
package org.sonatype.nexus.configuration.model.v1_0_1;

import java.io.Serializable;

public class CRepositoryShadow
    implements Serializable
{
    private String id;

    private String name;

    private String realmId;

    /**
     * Stored as a plain string; nothing here checks that it names an existing entry or that it
     * differs from id.
     */
    private String shadowOf;

    private String type = "maven1";

    /**
     * Defaults to true, unlike syncAtStartup, which takes Java's default of false.
     */
    private boolean available = true;

    private boolean syncAtStartup;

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

    public String getRealmId()
    {
        return this.realmId;
    }

    public void setRealmId( String realmId )
    {
        this.realmId = realmId;
    }

    public String getShadowOf()
    {
        return this.shadowOf;
    }

    public void setShadowOf( String shadowOf )
    {
        this.shadowOf = shadowOf;
    }

    public String getType()
    {
        return this.type;
    }

    public void setType( String type )
    {
        this.type = type;
    }

    public boolean isAvailable()
    {
        return this.available;
    }

    public void setAvailable( boolean available )
    {
        this.available = available;
    }

    public boolean isSyncAtStartup()
    {
        return this.syncAtStartup;
    }

    public void setSyncAtStartup( boolean syncAtStartup )
    {
        this.syncAtStartup = syncAtStartup;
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
