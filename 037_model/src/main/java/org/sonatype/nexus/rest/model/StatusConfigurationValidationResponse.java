/*
 * Reports the outcome of a configuration validation: a valid flag, a modified flag, separate lists
 * of error and warning strings, and a model encoding name. Each list is created lazily by its
 * getter, which the matching add and remove methods call, so the two lists never share storage.
 * The error paths for both lists use the one static stringClass cache. Nothing here links the
 * flags to the lists, so valid can be false with no errors recorded, or true with some.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StatusConfigurationValidationResponse
    implements Serializable
{

    /**
     * Starts false, so a newly built response reads as invalid until setValid(true) is called.
     */
    private boolean valid = false;

    public boolean isValid()
    {
        return this.valid;
    }

    /**
     * Also starts false; only setModified changes it.
     */
    private boolean modified = false;

    public boolean isModified()
    {
        return this.modified;
    }

    /**
     * Null until it is first used or set; keeps messages in insertion order and allows repeats.
     */
    private List validationErrors;

    public void addValidationError( String string )
    {
        // Only a null message fails this test and throws ClassCastException; an empty string is
        // accepted.
        if ( string instanceof String )
        {
            this.getValidationErrors().add( string );
        }
        else
        {
            throw new ClassCastException(
                ( new StringBuffer() ).append( "StatusConfigurationValidationResponse" )
                .append( ".addValidationErrors(string) parameter must be instanceof " )
                .append( ( ( StatusConfigurationValidationResponse.stringClass == null ) ? ( StatusConfigurationValidationResponse.stringClass = loadClass( "java.lang.String" ) )
                : StatusConfigurationValidationResponse.stringClass ).getName() ).toString() );
        }
    }

    /**
     * Returns the live list, so callers can add entries directly and skip the null check.
     */
    public List getValidationErrors()
    {
        if ( validationErrors == null )
        {
            validationErrors = new ArrayList();
        }

        return validationErrors;
    }

    public void removeValidationError( String string )
    {
        if ( string instanceof String )
        {
            // Removes the first message equal to the argument; unknown messages are ignored.
            this.getValidationErrors().remove( string );
        }
        else
        {
            throw new ClassCastException(
                ( new StringBuffer() ).append( "StatusConfigurationValidationResponse" )
                .append( ".removeValidationErrors(string) parameter must be instanceof " )
                .append( ( ( StatusConfigurationValidationResponse.stringClass == null ) ? ( StatusConfigurationValidationResponse.stringClass = loadClass( "java.lang.String" ) )
                : StatusConfigurationValidationResponse.stringClass ).getName() ).toString() );
        }
    }

    public void setModified( boolean modified )
    {
        this.modified = modified;
    }

    public void setValid( boolean valid )
    {
        this.valid = valid;
    }

    /**
     * A null here is replaced with a new empty list on the next getValidationErrors call.
     */
    public void setValidationErrors( List validationErrors )
    {
        this.validationErrors = validationErrors;
    }

    /**
     * Kept apart from validationErrors; adding a warning never changes the error list or either
     * flag.
     */
    private List validationWarnings;

    public void addValidationWarning( String string )
    {
        // Follows the same null rule as errors: null throws ClassCastException, and anything else
        // is appended.
        if ( string instanceof String )
        {
            this.getValidationWarnings().add( string );
        }
        else
        {
            throw new ClassCastException(
                ( new StringBuffer() ).append( "StatusConfigurationValidationResponse" )
                .append( ".addValidationWarnings(string) parameter must be instanceof " )
                .append( ( ( StatusConfigurationValidationResponse.stringClass == null ) ? ( StatusConfigurationValidationResponse.stringClass = loadClass( "java.lang.String" ) )
                : StatusConfigurationValidationResponse.stringClass ).getName() ).toString() );
        }
    }

    public List getValidationWarnings()
    {
        if ( validationWarnings == null )
        {
            validationWarnings = new ArrayList();
        }

        return validationWarnings;
    }

    public void removeValidationWarning( String string )
    {
        if ( string instanceof String )
        {
            this.getValidationWarnings().remove( string );
        }
        else
        {
            throw new ClassCastException(
                ( new StringBuffer() ).append( "StatusConfigurationValidationResponse" )
                .append( ".removeValidationWarnings(string) parameter must be instanceof " )
                .append( ( ( StatusConfigurationValidationResponse.stringClass == null ) ? ( StatusConfigurationValidationResponse.stringClass = loadClass( "java.lang.String" ) )
                : StatusConfigurationValidationResponse.stringClass ).getName() ).toString() );
        }
    }

    public void setValidationWarnings( List validationWarnings )
    {
        this.validationWarnings = validationWarnings;
    }
    /**
     * Shared by all four add and remove error messages in this class, and filled on first use.
     */
    static Class stringClass;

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
