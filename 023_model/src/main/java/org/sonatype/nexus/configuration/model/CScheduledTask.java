/*
 * Holds one scheduled task: id, name, type and status strings, an enabled flag, last and next run
 * times as longs, a list of key-value property objects and a schedule config. The run times and
 * status change only through their setters; this class never updates them on its own.
 * Configuration keeps these in its task list.
 */
package org.sonatype.nexus.configuration.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CScheduledTask
    implements Serializable
{
    private String id;

    /**
     * A long that holds 0 before any setter call; nextRun behaves the same way.
     */
    private long lastRun;

    private String name;

    private long nextRun;

    private List<CProps> properties;

    private CScheduleConfig schedule;

    private String status;

    private String type;

    /**
     * False by default, so a task built here is disabled until setEnabled(true) is called.
     */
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

    public long getLastRun()
    {
        return this.lastRun;
    }

    public void setLastRun( long lastRun )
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

    public long getNextRun()
    {
        return this.nextRun;
    }

    public void setNextRun( long nextRun )
    {
        this.nextRun = nextRun;
    }

    /**
     * Created empty on first read and returned live; lookup by key is left to callers, and
     * duplicate keys are not prevented.
     */
    public List<CProps> getProperties()
    {
        if ( this.properties == null )
        {
            this.properties = new ArrayList<CProps>();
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
