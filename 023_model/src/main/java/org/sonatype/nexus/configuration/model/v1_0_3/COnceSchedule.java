/*
 * Extends CSchedule with a single start date, null until set; the setter keeps the caller's Date
 * object rather than a copy.
 */
package org.sonatype.nexus.configuration.model.v1_0_3;

import java.io.Serializable;
import java.util.Date;

public class COnceSchedule
    extends CSchedule
    implements Serializable
{
    private Date startDate;

    public Date getStartDate()
    {
        return this.startDate;
    }

    public void setStartDate( Date startDate )
    {
        this.startDate = startDate;
    }
}
