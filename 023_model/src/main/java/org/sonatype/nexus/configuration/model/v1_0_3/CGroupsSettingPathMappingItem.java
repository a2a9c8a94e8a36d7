/*
 * Describes one routing rule: an id, a path pattern, a rule type and an untyped list of repository
 * id strings that the rule applies to. The three constants name the rule types, but setRouteType
 * stores any string without checking. The repository list is created empty on first read, and the
 * add and remove helpers go through that getter, so they never see null.
 */
package org.sonatype.nexus.configuration.model.v1_0_3;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CGroupsSettingPathMappingItem implements Serializable {

	private String id;

	/**
	 * Stored as text only; no matching or compiling of the pattern happens in this class.
	 */
	private String routePattern;

	private String routeType;

	private List repositories;

    /**
     * Candidate values for routeType; routeType itself starts null rather than defaulting to one
     * of them.
     */
    public static final String EXCLUSION_RULE_TYPE = "exclusive";

    public static final String INCLUSION_RULE_TYPE = "inclusive";

    public static final String BLOCKING_RULE_TYPE = "blocking";

	//------------------------------------------------

	public void addRepository(String repository) {
		// Only null fails this check, so a null id throws ClassCastException; an id already
		// present is added a second time.
		if (repository instanceof String) {
			this.getRepositories().add(repository);
		} else {
			throw new ClassCastException(
					"CGroupsSettingPathMappingItem.addRepositories(string) parameter must be instanceof "
							+ String.class.getName());
		}

	}

	//------------------------------------------------

	public String getId() {
		return this.id;
	}

	//------------------------------------------------

	public List getRepositories() {
		if (repositories == null) {
			repositories = new ArrayList();
		}
		return this.repositories;
	}

	//------------------------------------------------

	public String getRoutePattern() {
		return this.routePattern;
	}

	//------------------------------------------------

	public String getRouteType() {
		return this.routeType;
	}

	//------------------------------------------------

	public void removeRepository(String repository) {
		if (repository instanceof String) {
			// Removes the first equal string only, so an id added twice needs two calls to
			// disappear.
			this.getRepositories().remove(repository);
		} else {
			throw new ClassCastException(
					"CGroupsSettingPathMappingItem.removeRepositories(string) parameter must be instanceof "
							+ String.class.getName());
		}

	}

	//------------------------------------------------

	public void setId(String id) {
		this.id = id;
	}

	//------------------------------------------------

	public void setRepositories(List repositories) {
		this.repositories = repositories;
	}

	//------------------------------------------------

	public void setRoutePattern(String routePattern) {
		this.routePattern = routePattern;
	}

	//------------------------------------------------

	public void setRouteType(String routeType) {
		this.routeType = routeType;
	}

	private String modelEncoding = "UTF-8";

    public void setModelEncoding( String modelEncoding ){
        this.modelEncoding = modelEncoding;
    }

    public String getModelEncoding(){
        return modelEncoding;
    }
}
