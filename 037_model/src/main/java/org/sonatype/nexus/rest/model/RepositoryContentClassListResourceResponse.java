/*
 * Carries a list of RepositoryContentClassListResource entries as a NexusResponse subclass, with a
 * model encoding that defaults to UTF-8. getData makes the list on demand, and addData and
 * removeData call getData, so both work on a new instance, while setData can swap out the whole
 * list at any time.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RepositoryContentClassListResourceResponse extends NexusResponse
    implements Serializable
{
    private List data;

    public void addData( RepositoryContentClassListResource repositoryContentClassListResource )
    {
        // Fails only for null, turning a null entry into ClassCastException before the list is
        // touched.
        if ( !( repositoryContentClassListResource instanceof RepositoryContentClassListResource ) )
            throw new ClassCastException(
                "RepositoryContentClassListResourceResponse.addData(repositoryContentClassListResource) parameter must be instanceof " + RepositoryContentClassListResource.class.getName() );

        getData().add( repositoryContentClassListResource );
    }

    public List getData()
    {
        if ( this.data == null )
        {
            this.data = new ArrayList();
        }

        return this.data;
    }

    public void removeData( RepositoryContentClassListResource repositoryContentClassListResource )
    {
        if ( !( repositoryContentClassListResource instanceof RepositoryContentClassListResource ) )
            throw new ClassCastException(
                "RepositoryContentClassListResourceResponse.removeData(repositoryContentClassListResource) parameter must be instanceof " + RepositoryContentClassListResource.class.getName() );

        // For a list [a, b, a], removing a leaves [b, a], because only the first match is removed.
        getData().remove( repositoryContentClassListResource );
    }

    public void setData( List data )
    {
        // The list is stored without copying, so changes the caller makes afterwards show up in
        // getData.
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
