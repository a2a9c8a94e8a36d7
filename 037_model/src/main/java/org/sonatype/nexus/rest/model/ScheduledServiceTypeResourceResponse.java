/*
 * Wraps a list of ScheduledServiceTypeResource entries as a NexusResponse subtype, together with a
 * model encoding name. Every list access goes through getData, which creates the list the first
 * time. addData and removeData therefore always work on a real list, and setData replaces the list
 * outright.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScheduledServiceTypeResourceResponse
    extends NexusResponse
    implements Serializable
{

    /**
     * Null until it is first used or set; insertion order is kept and duplicates are allowed.
     */
    private List data;

    public void addData( ScheduledServiceTypeResource scheduledServiceTypeResource )
    {
        // A parameter of this declared type fails instanceof only when it is null, so null raises
        // ClassCastException with the expected class name.
        if ( scheduledServiceTypeResource instanceof ScheduledServiceTypeResource )
        {
            this.getData().add( scheduledServiceTypeResource );
        }
        else
        {
            throw new ClassCastException(
                ( new StringBuffer() ).append( "ScheduledServiceTypeResourceResponse" )
                .append( ".addData(scheduledServiceTypeResource) parameter must be instanceof " )
                .append( ( ( ScheduledServiceTypeResourceResponse.scheduledServiceTypeResourceClass == null ) ? ( ScheduledServiceTypeResourceResponse.scheduledServiceTypeResourceClass = loadClass( "org.sonatype.nexus.rest.model.ScheduledServiceTypeResource" ) )
                : ScheduledServiceTypeResourceResponse.scheduledServiceTypeResourceClass ).getName() ).toString() );
        }
    }

    /**
     * Hands back the stored list itself, so outside edits change this response and skip the null
     * check in addData.
     */
    public List getData()
    {
        if ( data == null )
        {
            data = new ArrayList();
        }

        return data;
    }

    public void removeData( ScheduledServiceTypeResource scheduledServiceTypeResource )
    {
        if ( scheduledServiceTypeResource instanceof ScheduledServiceTypeResource )
        {
            // Uses equals and removes at most one matching entry; a missing entry is ignored.
            this.getData().remove( scheduledServiceTypeResource );
        }
        else
        {
            throw new ClassCastException(
                ( new StringBuffer() ).append( "ScheduledServiceTypeResourceResponse" )
                .append( ".removeData(scheduledServiceTypeResource) parameter must be instanceof " )
                .append( ( ( ScheduledServiceTypeResourceResponse.scheduledServiceTypeResourceClass == null ) ? ( ScheduledServiceTypeResourceResponse.scheduledServiceTypeResourceClass = loadClass( "org.sonatype.nexus.rest.model.ScheduledServiceTypeResource" ) )
                : ScheduledServiceTypeResourceResponse.scheduledServiceTypeResourceClass ).getName() ).toString() );
        }
    }

    /**
     * Stores the reference as given; the next getData call turns null into a new empty list.
     */
    public void setData( List data )
    {
        this.data = data;
    }
    /**
     * Holds the Class loaded by name for the error message, set on first use.
     */
    static Class scheduledServiceTypeResourceClass;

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
