/*
 * Adds an unparsed cron command string to the schedule model it extends. It keeps its own encoding
 * field, defaulting to UTF-8, and its accessors override the parent's.
 */
package org.sonatype.nexus.configuration.model.v1_0_3;

import java.io.Serializable;

public class CAdvancedSchedule extends CSchedule implements Serializable {

	private String cronCommand;

	//------------------------------------------------

	public String getCronCommand() {
		return this.cronCommand;
	}

	//------------------------------------------------

	public void setCronCommand(String cronCommand) {
		this.cronCommand = cronCommand;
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
