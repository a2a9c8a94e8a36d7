package org.sonatype.nexus.configuration.model.v2_5_0;

import java.util.ArrayList;
import java.util.List;

/**
 * Serializable record of one scheduled task: identity, run times, free-form properties and a
 * nested schedule.
 */
public class CScheduledTask
    implements java.io.Serializable
{

    //  fields ------------------------------------
    
    private boolean enabled = false;
    
    private String id;
    
    /**
     * lastRun and nextRun are plain longs defaulting to 0, so 0 is what a task that never ran, or
     * has no next run set, reports.
     */
    private long lastRun = 0;
    
    private String name;
    
    private long nextRun = 0;
    
    /**
     * Null until first accessed. getProperties creates the list on demand, so addProperty works on
     * a new task.
     */
    private List<CProps> properties;
    
    /**
     * Unlike the properties list, the schedule is never created on demand; getSchedule returns
     * null until setSchedule is called.
     */
    private CScheduleConfig schedule;
    
    private String status;
    
    private String type;

    //  methods -----------------------------------
    
    public void addProperty( CProps cProps )
    {
        getProperties().add( cProps );
    }

    /**
     * Getter for property 'id'.
     *
     * @return Value for property 'id'.
     */
    public String getId()
    {
        return id;
    }

    /**
     * Getter for property 'lastRun'.
     *
     * @return Value for property 'lastRun'.
     */
    public long getLastRun()
    {
        return lastRun;
    }

    /**
     * Getter for property 'name'.
     *
     * @return Value for property 'name'.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Getter for property 'nextRun'.
     *
     * @return Value for property 'nextRun'.
     */
    public long getNextRun()
    {
        return nextRun;
    }

    /**
     * Getter for property 'properties'.
     *
     * @return Value for property 'properties'.
     */
    public List<CProps> getProperties()
    {
        // Lazy creation: a null list, from a new object or from setProperties(null), becomes an
        // empty list here.
        if ( properties == null )
        {
            properties = new ArrayList<CProps>();
        }
        return properties;
    }

    /**
     * Getter for property 'schedule'.
     *
     * @return Value for property 'schedule'.
     */
    public CScheduleConfig getSchedule()
    {
        return schedule;
    }

    /**
     * Getter for property 'status'.
     *
     * @return Value for property 'status'.
     */
    public String getStatus()
    {
        return status;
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

    /**
     * Getter for property 'enabled'.
     *
     * @return Value for property 'enabled'.
     */
    public boolean isEnabled()
    {
        return enabled;
    }

    public void removeProperty( CProps cProps )
    {
        // Removes the first element equal to cProps under CProps equality. An absent element
        // leaves the list unchanged.
        getProperties().remove( cProps );
    }

    /**
     * Setter for property 'enabled'.
     *
     * @param enabled Value to set for property 'enabled'.
     */
    public void setEnabled( boolean enabled )
    {
        this.enabled = enabled;
    }

    /**
     * Setter for property 'id'.
     *
     * @param id Value to set for property 'id'.
     */
    public void setId( String id )
    {
        this.id = id;
    }

    /**
     * Setter for property 'lastRun'.
     *
     * @param lastRun Value to set for property 'lastRun'.
     */
    public void setLastRun( long lastRun )
    {
        this.lastRun = lastRun;
    }

    /**
     * Setter for property 'name'.
     *
     * @param name Value to set for property 'name'.
     */
    public void setName( String name )
    {
        this.name = name;
    }

    /**
     * Setter for property 'nextRun'.
     *
     * @param nextRun Value to set for property 'nextRun'.
     */
    public void setNextRun( long nextRun )
    {
        this.nextRun = nextRun;
    }

    /**
     * Setter for property 'properties'.
     *
     * @param properties Value to set for property 'properties'.
     */
    public void setProperties( List<CProps> properties )
    {
        // Stores the given list reference as is. Passing null is allowed and the next
        // getProperties call starts a fresh empty list.
        this.properties = properties;
    }

    /**
     * Setter for property 'schedule'.
     *
     * @param schedule Value to set for property 'schedule'.
     */
    public void setSchedule( CScheduleConfig schedule )
    {
        // Stores the reference without copying, so edits made later through the caller's
        // CScheduleConfig are seen by this task.
        this.schedule = schedule;
    }

    /**
     * Setter for property 'status'.
     *
     * @param status Value to set for property 'status'.
     */
    public void setStatus( String status )
    {
        this.status = status;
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
