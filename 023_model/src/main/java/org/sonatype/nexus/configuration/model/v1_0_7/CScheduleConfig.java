/*
 * Holds one schedule definition as a serializable bean: a type string, start and end dates, a cron
 * command, and lists of day-of-month and day-of-week strings. Nothing here relates the fields to
 * each other, so a start after an end, or a cron command alongside day lists, is accepted as is.
 */
package org.sonatype.nexus.configuration.model.v1_0_7;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CScheduleConfig
    implements Serializable
{
    private String cronCommand;

    private List<String> daysOfMonth;

    private List<String> daysOfWeek;

    private Date endDate;

    private Date startDate;

    private String type;

    private String modelEncoding = "UTF-8";

    public String getCronCommand()
    {
        return this.cronCommand;
    }

    public void setCronCommand( String cronCommand )
    {
        this.cronCommand = cronCommand;
    }

    /**
     * Lazily replaces a null list with an empty ArrayList and keeps it, so the result is never
     * null and additions persist in this object. getDaysOfWeek works the same way.
     */
    public List<String> getDaysOfMonth()
    {
        if ( this.daysOfMonth == null )
        {
            this.daysOfMonth = new ArrayList();
        }
        return this.daysOfMonth;
    }

    public void setDaysOfMonth( List<String> daysOfMonth )
    {
        this.daysOfMonth = daysOfMonth;
    }

    public List<String> getDaysOfWeek()
    {
        if ( this.daysOfWeek == null )
        {
            this.daysOfWeek = new ArrayList();
        }
        return this.daysOfWeek;
    }

    public void setDaysOfWeek( List<String> daysOfWeek )
    {
        this.daysOfWeek = daysOfWeek;
    }

    /**
     * Returns the stored Date object itself. Since Date is mutable, changing it through the
     * returned reference changes this schedule too.
     */
    public Date getEndDate()
    {
        return this.endDate;
    }

    public void setEndDate( Date endDate )
    {
        this.endDate = endDate;
    }

    public Date getStartDate()
    {
        return this.startDate;
    }

    public void setStartDate( Date startDate )
    {
        this.startDate = startDate;
    }

    public String getType()
    {
        return this.type;
    }

    public void setType( String type )
    {
        this.type = type;
    }

    public String getModelEncoding()
    {
        return this.modelEncoding;
    }

    public void setModelEncoding( String modelEncoding )
    {
        this.modelEncoding = modelEncoding;
    }
}
