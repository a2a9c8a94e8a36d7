/*
 * Describes an authorization source by id, type and an untyped list of CProps entries; unlike the
 * authentication source, its id and type start null. getProperties creates the list on first
 * access, so add and remove always work on a non-null list, and a null set through setProperties
 * is replaced with an empty one.
 */
package org.sonatype.nexus.configuration.model.v1_0_3;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CAuthzSource implements Serializable {

	private String id;

	private String type;

	private List properties;

	//------------------------------------------------

	public void addProperty(CProps cProps) {
		// A null argument fails instanceof and throws ClassCastException; equal entries may be
		// added more than once.
		if (cProps instanceof CProps) {
			this.getProperties().add(cProps);
		} else {
			throw new ClassCastException(
					"CAuthzSource.addProperties(cProps) parameter must be instanceof "
							+ CProps.class.getName());
		}

	}

	//------------------------------------------------

	public String getId() {
		return this.id;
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
			// Removes only the first entry equal to the argument; if nothing matches, the list is
			// unchanged.
			this.getProperties().remove(cProps);
		} else {
			throw new ClassCastException(
					"CAuthzSource.removeProperties(cProps) parameter must be instanceof "
							+ CProps.class.getName());
		}

	}

	//------------------------------------------------

	public void setId(String id) {
		this.id = id;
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
