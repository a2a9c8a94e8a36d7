/*
 * Wraps a list of PrivilegeBaseStatusResource items in a NexusResponse subclass, with a model
 * encoding that defaults to UTF-8. getData builds the list on first access, and both addData and
 * removeData reach it only through getData, so neither needs setData to be called first.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PrivilegeListResourceResponse extends NexusResponse
    implements Serializable
{
    private List data;

    public void addData( PrivilegeBaseStatusResource privilegeBaseStatusResource )
    {
        // The parameter type already matches, so this check fails only for null, which then raises
        // ClassCastException.
        if ( !( privilegeBaseStatusResource instanceof PrivilegeBaseStatusResource ) )
            throw new ClassCastException(
                "PrivilegeListResourceResponse.addData(privilegeBaseStatusResource) parameter must be instanceof " + PrivilegeBaseStatusResource.class.getName() );

        getData().add( privilegeBaseStatusResource );
    }

    public List getData()
    {
        if ( this.data == null )
        {
            this.data = new ArrayList();
        }

        return this.data;
    }

    public void removeData( PrivilegeBaseStatusResource privilegeBaseStatusResource )
    {
        if ( !( privilegeBaseStatusResource instanceof PrivilegeBaseStatusResource ) )
            throw new ClassCastException(
                "PrivilegeListResourceResponse.removeData(privilegeBaseStatusResource) parameter must be instanceof " + PrivilegeBaseStatusResource.class.getName() );

        // Removes at most one element per call, the first one that equals the argument.
        getData().remove( privilegeBaseStatusResource );
    }

    public void setData( List data )
    {
        // The supplied list is used as is, so it may hold other element types or be null until the
        // next getData call.
        this.data = data;
    }

    // ----------------------------------------------------------------------
    // Model properties
    // ----------------------------------------------------------------------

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
