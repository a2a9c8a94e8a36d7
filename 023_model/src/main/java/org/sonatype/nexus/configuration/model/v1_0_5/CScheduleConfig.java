/*
 * Holds one schedule definition as plain mutable state: a type string, optional start and end
 * dates, two lists of day strings and a cron command. The day lists are created by their getters
 * on first use. The add and remove helpers go through those getters, so they work on a new
 * instance with no setup call. No field is checked against another, so any type can sit beside any
 * mix of dates, days and cron text.
 */
package org.sonatype.nexus.configuration.model.v1_0_5;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CScheduleConfig
	implements Serializable
{
    /**
     * These are the known type values, but setType stores whatever string it is given without
     * comparing it to them.
     */
    public static final String TYPE_MANUAL = "manual";
    public static final String TYPE_RUN_NOW = "runNow";
    public static final String TYPE_ONCE = "once";
    public static final String TYPE_HOURLY = "hourly";
    public static final String TYPE_DAILY = "daily";
    public static final String TYPE_WEEKLY = "weekly";
    public static final String TYPE_MONTHLY = "monthly";
    public static final String TYPE_ADVANCED = "advanced";

	private  String type;
	private  Date startDate;
	private  Date endDate;
	/**
	 * Raw lists: the add helpers put in only strings, but the two setters accept lists holding
	 * anything.
	 */
	private  List daysOfWeek;
	private  List daysOfMonth;
	private  String cronCommand;

		
	
	public void addDaysOfMonth( String daysOfMonth ){
      // The parameter is already declared String, so this test fails only for null; a null day
      // raises ClassCastException instead of being added.
      if ( ! (daysOfMonth instanceof String) ) {
          throw new ClassCastException( "CScheduleConfig.addDaysOfMonth(string)"
            + " parameter must be instanceof "
            + String.class.getName()
          );
      }
      this.getDaysOfMonth().add( daysOfMonth);
    }

    public void addDaysOfWeek( String daysOfWeek ){
      if ( ! (daysOfWeek instanceof String) ) {
          throw new ClassCastException( "CScheduleConfig.addDaysOfWeek(string)"
            + " parameter must be instanceof "
            + String.class.getName()
          );
      }
      this.getDaysOfWeek().add( daysOfWeek);
    }

    public String getCronCommand(){
      return this.cronCommand;
    }

    public List getDaysOfMonth(){
      // Creating the list here means the getter never returns null, even after
      // setDaysOfMonth(null); it returns the live field, so edits through it change this object.
      if ( this.daysOfMonth == null ) {
          this.daysOfMonth = new ArrayList();
      }
      
      return this.daysOfMonth;
    }

    public List getDaysOfWeek(){
      if ( this.daysOfWeek == null ) {
          this.daysOfWeek = new ArrayList();
      }
      
      return this.daysOfWeek;
    }

    public Date getEndDate(){
      return this.endDate;
    }

    public Date getStartDate(){
      return this.startDate;
    }

    public String getType(){
      return this.type;
    }

    public void removeDaysOfMonth( String daysOfMonth ){
      if ( ! (daysOfMonth instanceof String) ) {
          throw new ClassCastException( "CScheduleConfig.removeDaysOfMonth(string)"
            + " parameter must be instanceof "
            + String.class.getName()
          );
      }
      // List.remove drops only the first equal entry: after adding "15" twice and removing it
      // once, one "15" remains. A value not in the list is ignored.
      this.getDaysOfMonth().remove( daysOfMonth);
    }

    public void removeDaysOfWeek( String daysOfWeek ){
      if ( ! (daysOfWeek instanceof String) ) {
          throw new ClassCastException( "CScheduleConfig.removeDaysOfWeek(string)"
            + " parameter must be instanceof "
            + String.class.getName()
          );
      }
      this.getDaysOfWeek().remove( daysOfWeek);
    }

    public void setCronCommand( String cronCommand ){
      this.cronCommand = cronCommand;
    }

    /**
     * The caller's list is stored by reference, not copied.
     */
    public void setDaysOfMonth( List daysOfMonth ){
      this.daysOfMonth = daysOfMonth;
    }

    public void setDaysOfWeek( List daysOfWeek ){
      this.daysOfWeek = daysOfWeek;
    }

    public void setEndDate( Date endDate ){
      this.endDate = endDate;
    }

    public void setStartDate( Date startDate ){
      this.startDate = startDate;
    }

    public void setType( String type ){
      this.type = type;
    }

  /**
   * Defaults to "UTF-8"; this class only stores and returns it.
   */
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
