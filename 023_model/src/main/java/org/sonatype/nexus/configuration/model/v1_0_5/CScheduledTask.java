/*
 * Describes one scheduled task as mutable state: id, name, type and status strings, an enabled
 * flag, last and next run dates, a CScheduleConfig and a list of CProps properties. getProperties
 * creates the property list on first access, and addProperty and removeProperty both reach the
 * list through it. The schedule, by contrast, is not created for you and stays null until
 * setSchedule is called.
 */
package org.sonatype.nexus.configuration.model.v1_0_5;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CScheduledTask
	implements Serializable
{

	private  String id;
	/**
	 * New tasks start disabled until setEnabled(true) is called.
	 */
	private  boolean enabled = false;
	private  String name;
	private  String type;
	private  String status;
	private  Date lastRun;
	private  Date nextRun;
	private  CScheduleConfig schedule;
	private  List properties;

		
	
	public void addProperty( CProps cProps ){
      // Only a null cProps fails this test, raising ClassCastException; any non-null CProps
      // passes.
      if ( ! (cProps instanceof CProps) ) {
          throw new ClassCastException( "CScheduledTask.addProperties(cProps)"
            + " parameter must be instanceof "
            + CProps.class.getName()
          );
      }
      this.getProperties().add( cProps);
    }

    public String getId(){
      return this.id;
    }

    public Date getLastRun(){
      return this.lastRun;
    }

    public String getName(){
      return this.name;
    }

    public Date getNextRun(){
      return this.nextRun;
    }

    /**
     * Never returns null, and returns the stored list itself, so callers' edits change this task.
     */
    public List getProperties(){
      if ( this.properties == null ) {
          this.properties = new ArrayList();
      }
      
      return this.properties;
    }

    public CScheduleConfig getSchedule(){
      return this.schedule;
    }

    public String getStatus(){
      return this.status;
    }

    public String getType(){
      return this.type;
    }

    public boolean isEnabled(  ){
      return this.enabled;
    }

    public void removeProperty( CProps cProps ){
      if ( ! (cProps instanceof CProps) ) {
          throw new ClassCastException( "CScheduledTask.removeProperties(cProps)"
            + " parameter must be instanceof "
            + CProps.class.getName()
          );
      }
      // List.remove(Object) removes only the first entry equal to cProps; an absent one is
      // ignored.
      this.getProperties().remove( cProps);
    }

    public void setEnabled( boolean enabled ){
      this.enabled = enabled;
    }

    public void setId( String id ){
      this.id = id;
    }

    public void setLastRun( Date lastRun ){
      this.lastRun = lastRun;
    }

    public void setName( String name ){
      this.name = name;
    }

    public void setNextRun( Date nextRun ){
      this.nextRun = nextRun;
    }

    /**
     * Stores the given list by reference; a null here is replaced by an empty list on the next
     * getProperties call.
     */
    public void setProperties( List properties ){
      this.properties = properties;
    }

    public void setSchedule( CScheduleConfig schedule ){
      this.schedule = schedule;
    }

    public void setStatus( String status ){
      this.status = status;
    }

    public void setType( String type ){
      this.type = type;
    }

  private String modelEncoding = "UTF-8";

  public void setModelEncoding( String modelEncoding )
  {
    this.modelEncoding = modelEncoding;
  }

  public String getModelEncoding()
  {
    return modelEncoding;
  }
}
