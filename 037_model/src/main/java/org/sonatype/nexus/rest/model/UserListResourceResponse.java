/*
 * Carries a list of UserResource entries as a NexusResponse subtype, with a model encoding name.
 * getData builds the list the first time it is needed, and addData and removeData both call it.
 * setData replaces the list with any list, null included.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserListResourceResponse
    extends NexusResponse
    implements Serializable
{

    /**
     * Null until it is first used or set; insertion order is kept and duplicates are allowed.
     */
    private List data;

    public void addData( UserResource userResource )
    {
        // Fails only for null, which throws ClassCastException naming UserResource.
        if ( userResource instanceof UserResource )
        {
            this.getData().add( userResource );
        }
        else
        {
            throw new ClassCastException(
                ( new StringBuffer() ).append( "UserListResourceResponse" )
                .append( ".addData(userResource) parameter must be instanceof " )
                .append( ( ( UserListResourceResponse.userResourceClass == null ) ? ( UserListResourceResponse.userResourceClass = loadClass( "org.sonatype.nexus.rest.model.UserResource" ) )
                : UserListResourceResponse.userResourceClass ).getName() ).toString() );
        }
    }

    /**
     * Returns the live list, so changes made through it affect this response.
     */
    public List getData()
    {
        if ( data == null )
        {
            data = new ArrayList();
        }

        return data;
    }

    public void removeData( UserResource userResource )
    {
        if ( userResource instanceof UserResource )
        {
            // Removes the first entry equal to the argument; if nothing matches, the list is
            // unchanged.
            this.getData().remove( userResource );
        }
        else
        {
            throw new ClassCastException(
                ( new StringBuffer() ).append( "UserListResourceResponse" )
                .append( ".removeData(userResource) parameter must be instanceof " )
                .append( ( ( UserListResourceResponse.userResourceClass == null ) ? ( UserListResourceResponse.userResourceClass = loadClass( "org.sonatype.nexus.rest.model.UserResource" ) )
                : UserListResourceResponse.userResourceClass ).getName() ).toString() );
        }
    }

    /**
     * A null list becomes a fresh empty one on the next getData call.
     */
    public void setData( List data )
    {
        this.data = data;
    }
    /**
     * Loaded once by loadClass for the error message, then reused.
     */
    static Class userResourceClass;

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
            // Keeps the ClassNotFoundException as the cause so the original lookup failure stays
            // visible in the stack trace.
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
