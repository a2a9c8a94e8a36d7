/*
 * Collects NFCRepositoryResource entries into a lazily created list, with a model encoding that
 * defaults to UTF-8. addNfcContent and removeNfcContent both reach the list through
 * getNfcContents, so they work even before setNfcContents is called.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NFCResource
    implements Serializable
{
    /**
     * Null until it is first read or set; addNfcContent only admits NFCRepositoryResource objects,
     * but setNfcContents does not enforce that.
     */
    private List nfcContents;

    public void addNfcContent( NFCRepositoryResource nFCRepositoryResource )
    {
        // Null is rejected here with ClassCastException, since instanceof is false for null.
        if ( !( nFCRepositoryResource instanceof NFCRepositoryResource ) )
            throw new ClassCastException(
                "NFCResource.addNfcContents(nFCRepositoryResource) parameter must be instanceof " + NFCRepositoryResource.class.getName() );

        getNfcContents().add( nFCRepositoryResource );
    }

    public List getNfcContents()
    {
        if ( this.nfcContents == null )
        {
            this.nfcContents = new ArrayList();
        }

        return this.nfcContents;
    }

    public void removeNfcContent( NFCRepositoryResource nFCRepositoryResource )
    {
        if ( !( nFCRepositoryResource instanceof NFCRepositoryResource ) )
            throw new ClassCastException(
                "NFCResource.removeNfcContents(nFCRepositoryResource) parameter must be instanceof " + NFCRepositoryResource.class.getName() );

        // Matching uses equals, and NFCRepositoryResource declares none, so only the very same
        // instance is removed.
        getNfcContents().remove( nFCRepositoryResource );
    }

    public void setNfcContents( List nfcContents )
    {
        this.nfcContents = nfcContents;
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
