/*
 * Holds one authorization source entry, identified by an id and a type, with a list of CProps
 * entries. Id and type start null, while the properties list is created on first access, so add
 * and remove never meet a null list.
 */
package org.sonatype.nexus.configuration.model.v1_0_1;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CAuthzSource
    implements Serializable
{
    private String id;

    private String type;

    /**
     * setProperties keeps the caller's own list object, so later addProperty and removeProperty
     * calls change that same list.
     */
    private List properties;

    public void addProperty( CProps cProps )
    {
        if ( !(cProps instanceof CProps) )
        {
            throw new ClassCastException( "CAuthzSource.addProperties(cProps) parameter must be instanceof " + CProps.class.getName() );
        }
        this.getProperties().add( cProps );
    }

    public String getId()
    {
        return this.id;
    }

    public List getProperties()
    {
        if ( this.properties == null )
        {
            this.properties = new ArrayList();
        }

        return this.properties;
    }

    public String getType()
    {
        return this.type;
    }

    public void removeProperty( CProps cProps )
    {
        if ( !(cProps instanceof CProps) )
        {
            throw new ClassCastException( "CAuthzSource.removeProperties(cProps) parameter must be instanceof " + CProps.class.getName() );
        }
        // List.remove drops only the first element equal to the argument; a missing element leaves
        // the list unchanged.
        this.getProperties().remove( cProps );
    }

    public void setId( String id )
    {
        this.id = id;
    }

    public void setProperties( List properties )
    {
        this.properties = properties;
    }

    public void setType( String type )
    {
        this.type = type;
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
