/*
 * Base type for schedules, holding only an encoding that defaults to UTF-8; CDailySchedule,
 * COnceSchedule and CRunNowSchedule extend it.
 */
package org.sonatype.nexus.configuration.model.v1_0_3;

import java.io.Serializable;

public class CSchedule
    implements Serializable
{
    private String modelEncoding = "UTF-8";

    public String getModelEncoding()
    {
        return this.modelEncoding;
    }

    public void setModelEncoding( String modelEncoding )
    {
        this.modelEncoding = modelEncoding;
    }
}
