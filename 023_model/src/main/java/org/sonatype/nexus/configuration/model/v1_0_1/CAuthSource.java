/*
 * Holds one authentication source setting: a type string that defaults to "properties", and a list
 * of CProps entries that callers fill through addProperty or replace with setProperties. The list
 * is built on first use, so getProperties never returns null and the add and remove methods always
 * have a list to work on.
 */
package org.sonatype.nexus.configuration.model.v1_0_1;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CAuthSource
    implements Serializable
{
    private String type = "properties";

    /**
     * Raw list of CProps that stays null until the first getProperties or setProperties call.
     */
    private List properties;

    public void addProperty( CProps cProps )
    {
        // A null argument fails instanceof and throws ClassCastException; any non-null CProps
        // passes.
        if ( !(cProps instanceof CProps) )
        {
            throw new ClassCastException( "CAuthSource.addProperties(cProps) parameter must be instanceof " + CProps.class.getName() );
        }
        this.getProperties().add( cProps );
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
            throw new ClassCastException( "CAuthSource.removeProperties(cProps) parameter must be instanceof " + CProps.class.getName() );
        }
        this.getProperties().remove( cProps );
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
