package org.sonatype.nexus.configuration.model.v1_0_0;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds an authentication source type and its list of properties. No field is validated.
 */
public class CAuthSource
    implements Serializable
{

    /**
     * Defaults to "properties" until setType replaces it. setType(null) stores null.
     */
    private String type = "properties";

    private List properties;

    public void addProperty( CProps cProps )
    {
        // A null argument fails instanceof, so null is rejected with ClassCastException instead of
        // being added.
        if ( !( cProps instanceof CProps ) )
        {
            throw new ClassCastException( "CAuthSource.addProperties(cProps) parameter must be instanceof " + CProps.class.getName() );
        }
        getProperties().add( cProps );
    }  //-- void addProperty( CProps )

    /**
     * Method getProperties.
     *
     * @return List
     */
    public List getProperties()
    {
        // The list is created on first access, so this getter never returns null, even after
        // setProperties(null).
        if ( this.properties == null )
        {
            this.properties = new ArrayList();
        }

        return this.properties;
    }  //-- List getProperties()

    /**
     * Get the type of AuthSource.
     * 
     * 
     * @return String
     */
    public String getType()
    {
        return this.type;
    }  //-- String getType()

    public void removeProperty( CProps cProps )
    {
        if ( !( cProps instanceof CProps ) )
        {
            throw new ClassCastException( "CAuthSource.removeProperties(cProps) parameter must be instanceof " + CProps.class.getName() );
        }
        getProperties().remove( cProps );
    }  //-- void removeProperty( CProps )

    /**
     * Set the properties of this AuthSource.
     * 
     * 
     * @param properties
     */
    public void setProperties( List properties )
    {
        // Keeps the caller's list itself, so later changes to that list show through
        // getProperties.
        this.properties = properties;
    }  //-- void setProperties( List )

    /**
     * Set the type of AuthSource.
     * 
     * 
     * @param type
     */
    public void setType( String type )
    {
        this.type = type;
    }  //-- void setType( String )

    private String modelEncoding = "UTF-8";

    public void setModelEncoding( String modelEncoding )
    {
        this.modelEncoding = modelEncoding;
    }

    public String getModelEncoding()
    {
        return modelEncoding;
    }
}
