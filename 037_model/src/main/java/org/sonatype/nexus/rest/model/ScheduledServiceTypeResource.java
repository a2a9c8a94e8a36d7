/*
 * Describes a scheduled service type by id and name, with a list of
 * ScheduledServiceTypePropertyResource entries and a model encoding name. getProperties creates
 * the property list lazily, and addProperty and removeProperty both call it, so they never see a
 * null list. setProperties replaces the list with any list. The static class field is loaded only
 * to name the expected type in the ClassCastException message.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScheduledServiceTypeResource
    implements Serializable
{

    private String id;

    public String getId()
    {
        return this.id;
    }

    private String name;

    public String getName()
    {
        return this.name;
    }

    /**
     * Null until it is first accessed or set; keeps insertion order and allows the same entry
     * twice.
     */
    private List properties;

    public void addProperty( ScheduledServiceTypePropertyResource scheduledServiceTypePropertyResource )
    {
        // The parameter is already this type, so only a null argument fails this test, and null
        // throws ClassCastException instead of entering the list.
        if ( scheduledServiceTypePropertyResource instanceof ScheduledServiceTypePropertyResource )
        {
            this.getProperties().add( scheduledServiceTypePropertyResource );
        }
        else
        {
            throw new ClassCastException(
                ( new StringBuffer() ).append( "ScheduledServiceTypeResource" )
                .append( ".addProperties(scheduledServiceTypePropertyResource) parameter must be instanceof " )
                .append( ( ( ScheduledServiceTypeResource.scheduledServiceTypePropertyResourceClass == null ) ? ( ScheduledServiceTypeResource.scheduledServiceTypePropertyResourceClass = loadClass( "org.sonatype.nexus.rest.model.ScheduledServiceTypePropertyResource" ) )
                : ScheduledServiceTypeResource.scheduledServiceTypePropertyResourceClass ).getName() ).toString() );
        }
    }

    /**
     * Returns the live list itself, so callers adding to it bypass the null check in addProperty.
     */
    public List getProperties()
    {
        if ( properties == null )
        {
            properties = new ArrayList();
        }

        return properties;
    }

    public void removeProperty( ScheduledServiceTypePropertyResource scheduledServiceTypePropertyResource )
    {
        if ( scheduledServiceTypePropertyResource instanceof ScheduledServiceTypePropertyResource )
        {
            // Drops the first entry equal to the argument; nothing happens if no entry matches.
            this.getProperties().remove( scheduledServiceTypePropertyResource );
        }
        else
        {
            throw new ClassCastException(
                ( new StringBuffer() ).append( "ScheduledServiceTypeResource" )
                .append( ".removeProperties(scheduledServiceTypePropertyResource) parameter must be instanceof " )
                .append( ( ( ScheduledServiceTypeResource.scheduledServiceTypePropertyResourceClass == null ) ? ( ScheduledServiceTypeResource.scheduledServiceTypePropertyResourceClass = loadClass( "org.sonatype.nexus.rest.model.ScheduledServiceTypePropertyResource" ) )
                : ScheduledServiceTypeResource.scheduledServiceTypePropertyResourceClass ).getName() ).toString() );
        }
    }

    public void setId( String id )
    {
        this.id = id;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    /**
     * A null here is replaced by a new empty list on the next getProperties call.
     */
    public void setProperties( List properties )
    {
        this.properties = properties;
    }
    /**
     * Cached by loadClass when the first error message is built, then reused.
     */
    static Class scheduledServiceTypePropertyResourceClass;

    // Looks up a class by name, reporting a missing class as NoClassDefFoundError
    static Class loadClass( String className )
    {
        try
        {
            return Class.forName( className );
        }
        catch ( ClassNotFoundException x )
        {
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause( x );
            throw error;
        }
    }

    /**
     * UTF-8 by default; the setter does not check the name.
     */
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
