/*
 * Carries a list of ScheduledServiceListResource entries as a NexusResponse subtype, plus a model
 * encoding name. getData creates the list on first use, and addData and removeData both reach the
 * list through that getter, so neither meets a null list. setData swaps in any list directly.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScheduledServiceListResourceResponse
    extends NexusResponse
    implements Serializable
{

    /**
     * Null until it is first accessed or set; keeps insertion order and accepts duplicates.
     */
    private List data;

    public void addData( ScheduledServiceListResource scheduledServiceListResource )
    {
        // The parameter already has this type, so the test fails only for null, and a null
        // argument throws ClassCastException rather than being added.
        if ( scheduledServiceListResource instanceof ScheduledServiceListResource )
        {
            this.getData().add( scheduledServiceListResource );
        }
        else
        {
            throw new ClassCastException(
                ( new StringBuffer() ).append( "ScheduledServiceListResourceResponse" )
                .append( ".addData(scheduledServiceListResource) parameter must be instanceof " )
                .append( ( ( ScheduledServiceListResourceResponse.scheduledServiceListResourceClass == null ) ? ( ScheduledServiceListResourceResponse.scheduledServiceListResourceClass = loadClass( "org.sonatype.nexus.rest.model.ScheduledServiceListResource" ) )
                : ScheduledServiceListResourceResponse.scheduledServiceListResourceClass ).getName() ).toString() );
        }
    }

    /**
     * Returns the live list, not a copy, so edits made through the result change this response.
     */
    public List getData()
    {
        if ( data == null )
        {
            data = new ArrayList();
        }

        return data;
    }

    public void removeData( ScheduledServiceListResource scheduledServiceListResource )
    {
        if ( scheduledServiceListResource instanceof ScheduledServiceListResource )
        {
            // Removes the first entry equal to the argument; an absent entry leaves the list
            // unchanged.
            this.getData().remove( scheduledServiceListResource );
        }
        else
        {
            throw new ClassCastException(
                ( new StringBuffer() ).append( "ScheduledServiceListResourceResponse" )
                .append( ".removeData(scheduledServiceListResource) parameter must be instanceof " )
                .append( ( ( ScheduledServiceListResourceResponse.scheduledServiceListResourceClass == null ) ? ( ScheduledServiceListResourceResponse.scheduledServiceListResourceClass = loadClass( "org.sonatype.nexus.rest.model.ScheduledServiceListResource" ) )
                : ScheduledServiceListResourceResponse.scheduledServiceListResourceClass ).getName() ).toString() );
        }
    }

    /**
     * Passing null here makes the next getData call start a fresh empty list.
     */
    public void setData( List data )
    {
        this.data = data;
    }
    /**
     * Filled by loadClass the first time an error message needs the class name, then reused.
     */
    static Class scheduledServiceListResourceClass;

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
