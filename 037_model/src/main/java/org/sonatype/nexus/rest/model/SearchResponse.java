/*
 * Carries one page of NexusArtifact search hits as a NexusResponse subtype, with paging counts and
 * a model encoding name. getData creates the hit list lazily, and addData and removeData share it.
 * The three counters are separate plain ints that the caller sets.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchResponse
    extends NexusResponse
    implements Serializable
{

    /**
     * totalCount, from and count all start at 0 and are never derived from the data list. Nothing
     * here keeps count equal to the list size or keeps from below totalCount.
     */
    private int totalCount = 0;

    public int getTotalCount()
    {
        return this.totalCount;
    }

    private int from = 0;

    public int getFrom()
    {
        return this.from;
    }

    private int count = 0;

    public int getCount()
    {
        return this.count;
    }

    /**
     * Null until it is first used or set; holds hits in insertion order, duplicates included.
     */
    private List data;

    public void addData( NexusArtifact nexusArtifact )
    {
        // Fails only for a null artifact, which throws ClassCastException instead of being added.
        if ( nexusArtifact instanceof NexusArtifact )
        {
            this.getData().add( nexusArtifact );
        }
        else
        {
            throw new ClassCastException(
                ( new StringBuffer() ).append( "SearchResponse" )
                .append( ".addData(nexusArtifact) parameter must be instanceof " )
                .append( ( ( SearchResponse.nexusArtifactClass == null ) ? ( SearchResponse.nexusArtifactClass = loadClass( "org.sonatype.nexus.rest.model.NexusArtifact" ) )
                : SearchResponse.nexusArtifactClass ).getName() ).toString() );
        }
    }

    public List getData()
    {
        if ( data == null )
        {
            data = new ArrayList();
        }

        return data;
    }

    public void removeData( NexusArtifact nexusArtifact )
    {
        if ( nexusArtifact instanceof NexusArtifact )
        {
            // Removes the first artifact equal to the argument, if there is one.
            this.getData().remove( nexusArtifact );
        }
        else
        {
            throw new ClassCastException(
                ( new StringBuffer() ).append( "SearchResponse" )
                .append( ".removeData(nexusArtifact) parameter must be instanceof " )
                .append( ( ( SearchResponse.nexusArtifactClass == null ) ? ( SearchResponse.nexusArtifactClass = loadClass( "org.sonatype.nexus.rest.model.NexusArtifact" ) )
                : SearchResponse.nexusArtifactClass ).getName() ).toString() );
        }
    }

    public void setCount( int count )
    {
        this.count = count;
    }

    /**
     * A null list is replaced with a new empty one by the next getData call.
     */
    public void setData( List data )
    {
        this.data = data;
    }

    public void setFrom( int from )
    {
        this.from = from;
    }

    public void setTotalCount( int totalCount )
    {
        this.totalCount = totalCount;
    }
    /**
     * Set by loadClass when the first error message needs the class name.
     */
    static Class nexusArtifactClass;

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
