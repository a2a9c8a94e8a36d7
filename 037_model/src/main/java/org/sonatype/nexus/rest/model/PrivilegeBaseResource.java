/*
 * Describes a privilege with a name, a description, a type string and a list of method strings,
 * and defaults its model encoding to UTF-8. getMethod creates the method list lazily, and
 * addMethod and removeMethod both use it, while the scalar fields stay null until set.
 * PrivilegeTargetResource extends this class with repository ids.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PrivilegeBaseResource
    implements Serializable
{
    private String description;

    /**
     * Holds strings, and duplicates are allowed because addMethod does not check for an existing
     * entry.
     */
    private List method;

    private String name;

    private String type;

    public void addMethod( String string )
    {
        // A non-null String always passes, so the check only rejects null, which throws
        // ClassCastException.
        if ( !( string instanceof String ) )
            throw new ClassCastException(
                "PrivilegeBaseResource.addMethod(string) parameter must be instanceof " + String.class.getName() );

        getMethod().add( string );
    }

    public String getDescription()
    {
        return description;
    }

    public List getMethod()
    {
        if ( this.method == null )
        {
            this.method = new ArrayList();
        }

        return this.method;
    }

    public String getName()
    {
        return name;
    }

    public String getType()
    {
        return type;
    }

    public void removeMethod( String string )
    {
        if ( !( string instanceof String ) )
            throw new ClassCastException(
                "PrivilegeBaseResource.removeMethod(string) parameter must be instanceof " + String.class.getName() );

        // Removes only the first equal string; a value that is not present is ignored.
        getMethod().remove( string );
    }

    public void setDescription( String description )
    {
        this.description = description;
    }

    public void setMethod( List method )
    {
        this.method = method;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public void setType( String type )
    {
        this.type = type;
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
