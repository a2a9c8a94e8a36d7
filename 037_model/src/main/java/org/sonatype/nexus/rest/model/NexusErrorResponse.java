/*
 * Gathers NexusError objects into a NexusResponse subclass, plus a model encoding that defaults to
 * UTF-8. getErrors creates the list lazily, and addError and removeError both go through it, so
 * errors can be added to a fresh instance without setup.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NexusErrorResponse extends NexusResponse
    implements Serializable
{
    private List errors;

    public void addError( NexusError nexusError )
    {
        // Null fails instanceof, so addError(null) throws ClassCastException and leaves the list
        // untouched.
        if ( !( nexusError instanceof NexusError ) )
            throw new ClassCastException(
                "NexusErrorResponse.addErrors(nexusError) parameter must be instanceof " + NexusError.class.getName() );

        getErrors().add( nexusError );
    }

    public List getErrors()
    {
        if ( this.errors == null )
        {
            this.errors = new ArrayList();
        }

        return this.errors;
    }

    public void removeError( NexusError nexusError )
    {
        if ( !( nexusError instanceof NexusError ) )
            throw new ClassCastException(
                "NexusErrorResponse.removeErrors(nexusError) parameter must be instanceof " + NexusError.class.getName() );

        getErrors().remove( nexusError );
    }

    public void setErrors( List errors )
    {
        // Setting null empties the property; the next getErrors call replaces it with a new empty
        // list.
        this.errors = errors;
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
