/*
 * Builds a response body that carries a list of repository group entries under data, on top of
 * whatever NexusResponse holds. addData and removeData both go through getData, which creates the
 * list on first use, so the list is never null when read through the getter. Being a raw List,
 * data accepts any element type when installed with setData.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;

public class RepositoryGroupListResourceResponse
    extends org.sonatype.nexus.rest.model.NexusResponse
    implements Serializable
{

    /**
     * Null until getData or setData runs.
     */
    private java.util.List data;

    public void addData( org.sonatype.nexus.rest.model.RepositoryGroupListResource repositoryGroupListResource )
    {
        // Non-null arguments always pass, since the parameter has this type; a null argument is
        // what throws the ClassCastException.
        if ( !( repositoryGroupListResource instanceof org.sonatype.nexus.rest.model.RepositoryGroupListResource ) )
        {
            throw new ClassCastException(
                                          new StringBuffer()
                                              .append(
                                                       "RepositoryGroupListResourceResponse.addData(repositoryGroupListResource) parameter must be instanceof " )
                                              .append(
                                                       ( repositoryGroupListResourceClass == null ? ( repositoryGroupListResourceClass =
                                                           loadClass( "org.sonatype.nexus.rest.model.RepositoryGroupListResource" ) )
                                                           : repositoryGroupListResourceClass ).getName() )
                                              .toString() );
        }

        // Duplicates are kept, so one entry can appear twice.
        getData().add( repositoryGroupListResource );
    }

    public java.util.List getData()
    {
        // Lazy creation means getData(null-state) still returns an empty list, never null.
        if ( data == null )
        {
            data = new java.util.ArrayList();
        }

        return data;
    }

    public void removeData( org.sonatype.nexus.rest.model.RepositoryGroupListResource repositoryGroupListResource )
    {
        if ( !( repositoryGroupListResource instanceof org.sonatype.nexus.rest.model.RepositoryGroupListResource ) )
        {
            throw new ClassCastException(
                                          new StringBuffer()
                                              .append(
                                                       "RepositoryGroupListResourceResponse.removeData(repositoryGroupListResource) parameter must be instanceof " )
                                              .append(
                                                       ( repositoryGroupListResourceClass == null ? ( repositoryGroupListResourceClass =
                                                           loadClass( "org.sonatype.nexus.rest.model.RepositoryGroupListResource" ) )
                                                           : repositoryGroupListResourceClass ).getName() )
                                              .toString() );
        }

        // Removes only the first equal element; an absent element leaves the list unchanged.
        getData().remove( repositoryGroupListResource );
    }

    /**
     * Keeps the given list by reference, so add and remove act on it; passing null makes the next
     * getData start a fresh empty list.
     */
    public void setData( java.util.List data )
    {
        this.data = data;
    }

    private String modelEncoding = "UTF-8";

    public void setModelEncoding( String modelEncoding )
    {
        this.modelEncoding = modelEncoding;
    }

    public String getModelEncoding()
    {
        return modelEncoding;
    }

    /**
     * Any ClassNotFoundException becomes the cause of a NoClassDefFoundError.
     */
    static Class loadClass( String className )
    {
        try
        {
            return Class.forName( className );
        }
        catch ( ClassNotFoundException exception )
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause( exception );
        }
    }

    private static Class repositoryGroupListResourceClass;
}
