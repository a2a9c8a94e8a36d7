/*
 * Pairs a repository id with a list of NFC path strings, plus a model encoding that defaults to
 * UTF-8. getNfcPaths builds the path list lazily, and the add and remove methods call it, so the
 * list is never null through the getter. The repository id has no default and stays null until
 * set.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NFCRepositoryResource
    implements Serializable
{
    private List nfcPaths;

    private String repositoryId;

    public void addNfcPath( String string )
    {
        // For a String parameter only null fails this check, so a null path throws
        // ClassCastException.
        if ( !( string instanceof String ) )
            throw new ClassCastException(
                "NFCRepositoryResource.addNfcPaths(string) parameter must be instanceof " + String.class.getName() );

        getNfcPaths().add( string );
    }

    public List getNfcPaths()
    {
        if ( this.nfcPaths == null )
        {
            this.nfcPaths = new ArrayList();
        }

        return this.nfcPaths;
    }

    public String getRepositoryId()
    {
        return repositoryId;
    }

    public void removeNfcPath( String string )
    {
        if ( !( string instanceof String ) )
            throw new ClassCastException(
                "NFCRepositoryResource.removeNfcPaths(string) parameter must be instanceof " + String.class.getName() );

        // Removes one matching path per call: if "a" was added twice, one call leaves a single "a"
        // in the list.
        getNfcPaths().remove( string );
    }

    public void setNfcPaths( List nfcPaths )
    {
        // Replaces the list by reference, without copying it or checking its element types.
        this.nfcPaths = nfcPaths;
    }

    public void setRepositoryId( String repositoryId )
    {
        this.repositoryId = repositoryId;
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
