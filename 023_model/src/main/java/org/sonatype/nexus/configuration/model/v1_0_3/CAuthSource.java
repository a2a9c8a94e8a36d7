/*
 * Describes an authentication source as a type string plus an untyped list of CProps entries, with
 * the type defaulting to properties. getProperties creates the list empty on first read, and the
 * add and remove helpers call it. A null list set through setProperties is therefore replaced on
 * the next access.
 */
package org.sonatype.nexus.configuration.model.v1_0_3;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CAuthSource implements Serializable {

	private String type = "properties";

	private List properties;

	//------------------------------------------------

	public void addProperty(CProps cProps) {
		// Only a null argument fails this test, so null ends in ClassCastException; an equal entry
		// is appended again.
		if (cProps instanceof CProps) {
			this.getProperties().add(cProps);
		} else {
			throw new ClassCastException(
					"CAuthSource.addProperties(cProps) parameter must be instanceof "
							+ CProps.class.getName());
		}

	}

	//------------------------------------------------

	public List getProperties() {
		if (properties == null) {
			properties = new ArrayList();
		}
		return this.properties;
	}

	//------------------------------------------------

	public String getType() {
		return this.type;
	}

	//------------------------------------------------

	public void removeProperty(CProps cProps) {
		if (cProps instanceof CProps) {
			// Removes only the first entry equal to the argument; no match leaves the list
			// unchanged.
			this.getProperties().remove(cProps);
		} else {
			throw new ClassCastException(
					"CAuthSource.removeProperties(cProps) parameter must be instanceof "
							+ CProps.class.getName());
		}

	}

	//------------------------------------------------

	public void setProperties(List properties) {
		this.properties = properties;
	}

	//------------------------------------------------

	public void setType(String type) {
		this.type = type;
	}

	private String modelEncoding = "UTF-8";

    public void setModelEncoding( String modelEncoding ){
        this.modelEncoding = modelEncoding;
    }

    public String getModelEncoding(){
        return modelEncoding;
    }
}
