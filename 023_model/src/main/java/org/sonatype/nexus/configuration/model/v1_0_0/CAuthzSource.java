package org.sonatype.nexus.configuration.model.v1_0_0;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Describes one realm: an id, a type and a list of properties. The id and type start null.
 */
public class CAuthzSource
    implements Serializable
{

    private String id;

    private String type;

    private List properties;

    public void addProperty( CProps cProps )
    {
        // instanceof is false for null, so a null argument throws ClassCastException.
        if ( !( cProps instanceof CProps ) )
        {
            throw new ClassCastException( "CAuthzSource.addProperties(cProps) parameter must be instanceof " + CProps.class.getName() );
        }
        getProperties().add( cProps );
    }  //-- void addProperty( CProps )

    /**
     * Get the id of this Realm.
     * 
     * 
     * @return String
     */
    public String getId()
    {
        return this.id;
    }  //-- String getId()

    /**
     * Method getProperties.
     *
     * @return List
     */
    public List getProperties()
    {
        // Because the list is created here when missing, callers may add to the returned list
        // without a null check.
        if ( this.properties == null )
        {
            this.properties = new ArrayList();
        }

        return this.properties;
    }  //-- List getProperties()

    /**
     * Get the type of RealmConfiguration.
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
            throw new ClassCastException( "CAuthzSource.removeProperties(cProps) parameter must be instanceof " + CProps.class.getName() );
        }
        // List.remove matches by equals and drops only the first match. An item that is not
        // present is ignored.
        getProperties().remove( cProps );
    }  //-- void removeProperty( CProps )

    /**
     * Set the id of this realm.
     * 
     * 
     * @param id
     */
    public void setId( String id )
    {
        this.id = id;
    }  //-- void setId( String )

    /**
     * Set realm configuration properties.
     * 
     * 
     * @param properties
     */
    public void setProperties( List properties )
    {
        // The list is raw, so nothing here checks that its elements are CProps.
        this.properties = properties;
    }  //-- void setProperties( List )

    /**
     * Set the type of RealmConfiguration.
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
