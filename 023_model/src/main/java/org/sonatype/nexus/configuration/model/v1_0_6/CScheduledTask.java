/*
 * Holds one scheduled task entry of the configuration model as plain mutable state: id, name and
 * type strings, last and next run dates, a status string, an enabled flag, a schedule object and a
 * list of key/value properties. Nothing here validates or derives a value; each setter stores its
 * argument as given and each getter returns the field.
 */
package org.sonatype.nexus.configuration.model.v1_0_6;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CScheduledTask
    implements Serializable
{
    private String id;

    /**
     * lastRun and nextRun hold the caller's own Date objects. Changing such a Date after setting
     * it also changes this task, and the getters hand back that same object.
     */
    private Date lastRun;

    private String name;

    private Date nextRun;

    private List<CProps> properties;

    private CScheduleConfig schedule;

    private String status;

    private String type;

    private boolean enabled;

    private String modelEncoding = "UTF-8";

    public String getId()
    {
        return this.id;
    }

    public void setId( String id )
    {
        this.id = id;
    }

    public Date getLastRun()
    {
        return this.lastRun;
    }

    public void setLastRun( Date lastRun )
    {
        this.lastRun = lastRun;
    }

    public String getName()
    {
        return this.name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public Date getNextRun()
    {
        return this.nextRun;
    }

    public void setNextRun( Date nextRun )
    {
        this.nextRun = nextRun;
    }

    /**
     * Never returns null. A list that was never set, or was cleared with setProperties(null), is
     * replaced by a new empty ArrayList that is kept, so items added to the returned list stay in
     * the task.
     */
    public List<CProps> getProperties()
    {
        if ( this.properties == null )
        {
            this.properties = new ArrayList();
        }
        return this.properties;
    }

    public void setProperties( List<CProps> properties )
    {
        this.properties = properties;
    }

    public CScheduleConfig getSchedule()
    {
        return this.schedule;
    }

    public void setSchedule( CScheduleConfig schedule )
    {
        this.schedule = schedule;
    }

    public String getStatus()
    {
        return this.status;
    }

    public void setStatus( String status )
    {
        this.status = status;
    }

    public String getType()
    {
        return this.type;
    }

    public void setType( String type )
    {
        this.type = type;
    }

    public boolean isEnabled()
    {
        return this.enabled;
    }

    public void setEnabled( boolean enabled )
    {
        this.enabled = enabled;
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
