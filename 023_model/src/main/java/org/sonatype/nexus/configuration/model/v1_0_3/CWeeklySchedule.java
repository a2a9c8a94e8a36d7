/*
 * Extends CDailySchedule, keeping its start and end dates, and adds a days-of-week list.
 */
package org.sonatype.nexus.configuration.model.v1_0_3;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CWeeklySchedule
    extends CDailySchedule
    implements Serializable
{
    private List daysOfWeek;

    /**
     * Never returns null: a missing list is created empty and stored before being returned.
     */
    public List getDaysOfWeek()
    {
        if ( this.daysOfWeek == null )
        {
            this.daysOfWeek = new ArrayList();
        }
        return this.daysOfWeek;
    }

    public void setDaysOfWeek( List daysOfWeek )
    {
        this.daysOfWeek = daysOfWeek;
    }
}
