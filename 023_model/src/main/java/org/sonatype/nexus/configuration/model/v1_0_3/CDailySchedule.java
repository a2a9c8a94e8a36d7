/*
 * Extends CSchedule with a start date and an end date, both null until set.
 */
package org.sonatype.nexus.configuration.model.v1_0_3;

import java.io.Serializable;
import java.util.Date;

public class CDailySchedule
    extends CSchedule
    implements Serializable
{
    private Date endDate;

    private Date startDate;

    public Date getEndDate()
    {
        return this.endDate;
    }

    /**
     * Stores the Date reference itself, so later mutation of the caller's Date changes this
     * schedule too.
     */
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
}
