/*
 * Builds a response body carrying a list of repository summaries under data, extending
 * NexusResponse. addData and removeData both go through getData, which creates an empty ArrayList
 * when data is null, so changes always land in the one live list. setData installs a list by
 * reference, and its raw type lets it hold any elements.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;
import java.util.List;

public class RepositoryListResourceResponse
    extends org.sonatype.nexus.rest.model.NexusResponse
    implements Serializable
{

    /**
     * Null until getData or setData runs.
     */
    private List data;

    public void addData( RepositoryListResource repositoryListResource )
    {
        // Non-null arguments always pass since the parameter has this type; only null reaches the
        // throw.
        if ( !( repositoryListResource instanceof RepositoryListResource ) )
        {
            throw new ClassCastException(
                                          new StringBuffer()
                                              .append(
                                                       "RepositoryListResourceResponse.addData(repositoryListResource) parameter must be instanceof " )
                                              .append(
                                                       ( repositoryListResourceClass == null ? ( repositoryListResourceClass =
                                                           loadClass( "org.sonatype.nexus.rest.model.RepositoryListResource" ) )
                                                           : repositoryListResourceClass ).getName() )
                                              .toString() );
        }

        // Keeps duplicates, so the same summary can be added twice.
        getData().add( repositoryListResource );
    }

    /**
     * Never returns null thanks to the lazy creation below.
     */
    public List getData()
    {
        if ( data == null )
        {
            data = new java.util.ArrayList();
        }

        return data;
    }

    public void removeData( RepositoryListResource repositoryListResource )
    {
        if ( !( repositoryListResource instanceof RepositoryListResource ) )
        {
            throw new ClassCastException(
                                          new StringBuffer()
                                              .append(
                                                       "RepositoryListResourceResponse.removeData(repositoryListResource) parameter must be instanceof " )
                                              .append(
                                                       ( repositoryListResourceClass == null ? ( repositoryListResourceClass =
                                                           loadClass( "org.sonatype.nexus.rest.model.RepositoryListResource" ) )
                                                           : repositoryListResourceClass ).getName() )
                                              .toString() );
        }

        // Removes the first equal element only; an absent element changes nothing.
        getData().remove( repositoryListResource );
    }

    /**
     * Not copied; the caller's list becomes the live data list.
     */
    public void setData( List data )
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
     * Wraps ClassNotFoundException as the cause of a NoClassDefFoundError.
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

    private static Class repositoryListResourceClass;
}
