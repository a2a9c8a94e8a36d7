/*
 * Holds a response's list of LogsListResource entries plus a model encoding string that starts as
 * UTF-8. getData creates the list on first use, and addData and removeData both go through
 * getData, so the getter never returns null.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LogsListResourceResponse extends NexusResponse
    implements Serializable
{
    private List data;

    public void addData( LogsListResource logsListResource )
    {
        // A null argument fails instanceof, so passing null throws ClassCastException instead of
        // adding a null element.
        if ( !( logsListResource instanceof LogsListResource ) )
            throw new ClassCastException(
                "LogsListResourceResponse.addData(logsListResource) parameter must be instanceof " + LogsListResource.class.getName() );

        getData().add( logsListResource );
    }

    public List getData()
    {
        if ( this.data == null )
        {
            this.data = new ArrayList();
        }

        return this.data;
    }

    public void removeData( LogsListResource logsListResource )
    {
        if ( !( logsListResource instanceof LogsListResource ) )
            throw new ClassCastException(
                "LogsListResourceResponse.removeData(logsListResource) parameter must be instanceof " + LogsListResource.class.getName() );

        getData().remove( logsListResource );
    }

    public void setData( List data )
    {
        // Keeps the caller's list itself rather than a copy, so later changes through either
        // reference are shared; elements set here skip the type check that addData makes.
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
