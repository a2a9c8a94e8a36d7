/*
 * Extends the daily schedule model with a list of day-of-month strings. It keeps its own UTF-8
 * encoding field, and its accessors override the parent's.
 */
package org.sonatype.nexus.configuration.model.v1_0_3;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CMonthlySchedule extends CDailySchedule implements Serializable {

	/** This is a list of day-of-month strings. */
	private List daysOfMonth;

	//------------------------------------------------

	public void addDaysOfMonth(String dayOfMonth) {
		// Values are stored as given, with no check that they name a real day; null throws
		// ClassCastException because it fails instanceof.
		if (dayOfMonth instanceof String) {
			this.getDaysOfMonth().add(dayOfMonth);
		} else {
			throw new ClassCastException(
					"CMonthlySchedule.addDaysOfMonth(string) parameter must be instanceof "
							+ String.class.getName());
		}

	}

	//------------------------------------------------

	public List getDaysOfMonth() {
		// Created empty on first access, so add and remove never act on a null list, even after
		// setDaysOfMonth(null).
		if (daysOfMonth == null) {
			daysOfMonth = new ArrayList();
		}
		return this.daysOfMonth;
	}

	//------------------------------------------------

	public void removeDaysOfMonth(String dayOfMonth) {
		if (dayOfMonth instanceof String) {
			// Strings compare by content, so any equal string removes the first matching entry.
			this.getDaysOfMonth().remove(dayOfMonth);
		} else {
			throw new ClassCastException(
					"CMonthlySchedule.removeDaysOfMonth(string) parameter must be instanceof "
							+ String.class.getName());
		}

	}

	//------------------------------------------------

	public void setDaysOfMonth(List daysOfMonth) {
		this.daysOfMonth = daysOfMonth;
	}

	private String modelEncoding = "UTF-8";

    @Override
    public void setModelEncoding( String modelEncoding ){
        this.modelEncoding = modelEncoding;
    }

    @Override
    public String getModelEncoding(){
        return modelEncoding;
    }
}
