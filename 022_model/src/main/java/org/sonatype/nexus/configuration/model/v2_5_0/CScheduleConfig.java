package org.sonatype.nexus.configuration.model.v2_5_0;

import java.util.ArrayList;
import java.util.List;

/**
 * Serializable schedule settings for one task. Nothing here checks that type is one of the TYPE_
 * constants, so setType accepts any string, including null.
 */
public class CScheduleConfig
    implements java.io.Serializable
{

    //  fields ------------------------------------
    
    private long endDate = 0;
    
    /**
     * Both day lists stay null until first read or added to. The getters then create an empty
     * list, so callers never see null from them.
     */
    private List<String> daysOfMonth;
    
    private List<String> daysOfWeek;
    
    private String cronCommand;
    
    /**
     * A long defaulting to 0 when no start date was set, as with endDate.
     */
    private long startDate = 0;
    
    private String type;
    
    /**
     * The accepted type names. The stored type is compared against these strings, so renaming one
     * changes what existing data matches.
     */
    public final static String TYPE_MANUAL = "manual";
    
    public final static String TYPE_RUN_NOW = "runNow";
    
    public final static String TYPE_ONCE = "once";
    
    public final static String TYPE_HOURLY = "hourly";
    
    public final static String TYPE_DAILY = "daily";
    
    public final static String TYPE_WEEKLY = "weekly";
    
    public final static String TYPE_MONTHLY = "monthly";
    
    public final static String TYPE_ADVANCED = "advanced";

    //  methods -----------------------------------
    
    public void addDaysOfMonth( String string )
    {
        // Going through the getter means adding works on a fresh object without a prior
        // setDaysOfMonth call. Duplicates are kept.
        getDaysOfMonth().add( string );
    }

    public void addDaysOfWeek( String string )
    {
        getDaysOfWeek().add( string );
    }

    /**
     * Getter for property 'cronCommand'.
     *
     * @return Value for property 'cronCommand'.
     */
    public String getCronCommand()
    {
        return cronCommand;
    }

    /**
     * Getter for property 'daysOfMonth'.
     *
     * @return Value for property 'daysOfMonth'.
     */
    public List<String> getDaysOfMonth()
    {
        // If setDaysOfMonth(null) was called, this replaces the null with a new empty list on the
        // next read.
        if ( daysOfMonth == null )
        {
            daysOfMonth = new ArrayList<String>();
        }
        return daysOfMonth;
    }

    /**
     * Getter for property 'daysOfWeek'.
     *
     * @return Value for property 'daysOfWeek'.
     */
    public List<String> getDaysOfWeek()
    {
        if ( daysOfWeek == null )
        {
            daysOfWeek = new ArrayList<String>();
        }
        return daysOfWeek;
    }

    /**
     * Getter for property 'endDate'.
     *
     * @return Value for property 'endDate'.
     */
    public long getEndDate()
    {
        return endDate;
    }

    /**
     * Getter for property 'startDate'.
     *
     * @return Value for property 'startDate'.
     */
    public long getStartDate()
    {
        return startDate;
    }

    /**
     * Getter for property 'type'.
     *
     * @return Value for property 'type'.
     */
    public String getType()
    {
        return type;
    }

    public void removeDaysOfMonth( String string )
    {
        // Removes only the first element equal to the given string. Nothing happens if it is
        // absent.
        getDaysOfMonth().remove( string );
    }

    public void removeDaysOfWeek( String string )
    {
        getDaysOfWeek().remove( string );
    }

    /**
     * Setter for property 'cronCommand'.
     *
     * @param cronCommand Value to set for property 'cronCommand'.
     */
    public void setCronCommand( String cronCommand )
    {
        this.cronCommand = cronCommand;
    }

    /**
     * Setter for property 'daysOfMonth'.
     *
     * @param daysOfMonth Value to set for property 'daysOfMonth'.
     */
    public void setDaysOfMonth( List<String> daysOfMonth )
    {
        // Keeps the caller's list reference itself, so later changes to that list show up here.
        this.daysOfMonth = daysOfMonth;
    }

    /**
     * Setter for property 'daysOfWeek'.
     *
     * @param daysOfWeek Value to set for property 'daysOfWeek'.
     */
    public void setDaysOfWeek( List<String> daysOfWeek )
    {
        this.daysOfWeek = daysOfWeek;
    }

    /**
     * Setter for property 'endDate'.
     *
     * @param endDate Value to set for property 'endDate'.
     */
    public void setEndDate( long endDate )
    {
        this.endDate = endDate;
    }

    /**
     * Setter for property 'startDate'.
     *
     * @param startDate Value to set for property 'startDate'.
     */
    public void setStartDate( long startDate )
    {
        this.startDate = startDate;
    }

    /**
     * Setter for property 'type'.
     *
     * @param type Value to set for property 'type'.
     */
    public void setType( String type )
    {
        this.type = type;
    }
    


    
}
