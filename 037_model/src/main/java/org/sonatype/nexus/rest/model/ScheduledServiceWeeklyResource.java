/*
 * Extends the daily schedule resource with a list of recurring day strings and its own model
 * encoding name. getRecurringDay creates the list on first use, and addRecurringDay and
 * removeRecurringDay both go through it. The day strings are stored as given, with no check that
 * they name a real day.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScheduledServiceWeeklyResource
    extends ScheduledServiceDailyResource
    implements Serializable
{

    /**
     * Null until it is first used or set; if the same day is added twice, both copies are kept.
     */
    private List recurringDay;

    public void addRecurringDay( String string )
    {
        // Only null fails this test, so a null day throws ClassCastException naming
        // java.lang.String.
        if ( string instanceof String )
        {
            this.getRecurringDay().add( string );
        }
        else
        {
            throw new ClassCastException(
                ( new StringBuffer() ).append( "ScheduledServiceWeeklyResource" )
                .append( ".addRecurringDay(string) parameter must be instanceof " )
                .append( ( ( ScheduledServiceWeeklyResource.stringClass == null ) ? ( ScheduledServiceWeeklyResource.stringClass = loadClass( "java.lang.String" ) )
                : ScheduledServiceWeeklyResource.stringClass ).getName() ).toString() );
        }
    }

    public List getRecurringDay()
    {
        if ( recurringDay == null )
        {
            recurringDay = new ArrayList();
        }

        return recurringDay;
    }

    public void removeRecurringDay( String string )
    {
        if ( string instanceof String )
        {
            // Removes only the first string equal to the argument; an absent day is ignored.
            this.getRecurringDay().remove( string );
        }
        else
        {
            throw new ClassCastException(
                ( new StringBuffer() ).append( "ScheduledServiceWeeklyResource" )
                .append( ".removeRecurringDay(string) parameter must be instanceof " )
                .append( ( ( ScheduledServiceWeeklyResource.stringClass == null ) ? ( ScheduledServiceWeeklyResource.stringClass = loadClass( "java.lang.String" ) )
                : ScheduledServiceWeeklyResource.stringClass ).getName() ).toString() );
        }
    }

    /**
     * A null here yields a fresh empty list on the next getRecurringDay call.
     */
    public void setRecurringDay( List recurringDay )
    {
        this.recurringDay = recurringDay;
    }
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

    /**
     * Declared in this class, defaults to UTF-8, and is set without checks.
     */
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
