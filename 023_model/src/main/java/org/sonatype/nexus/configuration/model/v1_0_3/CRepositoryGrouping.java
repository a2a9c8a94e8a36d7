/*
 * Holds repository grouping settings as two untyped lists: path mapping rules of
 * CGroupsSettingPathMappingItem and repository groups of CRepositoryGroup. Each list starts null
 * and is created empty by its getter on first access. The add and remove helpers work through
 * those getters, so they never see a null list. Setters replace a list by reference, and element
 * types are checked only in the add and remove helpers.
 */
package org.sonatype.nexus.configuration.model.v1_0_3;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CRepositoryGrouping implements Serializable {

	private List pathMappings;

	private List repositoryGroups;

	//------------------------------------------------

	public void addPathMapping(
			CGroupsSettingPathMappingItem cGroupsSettingPathMappingItem) {
		// Only null fails this check, giving ClassCastException; the same rule may be added twice,
		// and the list keeps insertion order.
		if (cGroupsSettingPathMappingItem instanceof CGroupsSettingPathMappingItem) {
			this.getPathMappings().add(cGroupsSettingPathMappingItem);
		} else {
			throw new ClassCastException(
					"CRepositoryGrouping.addPathMappings(cGroupsSettingPathMappingItem) parameter must be instanceof "
							+ CGroupsSettingPathMappingItem.class.getName());
		}

	}

	//------------------------------------------------

	public void addRepositoryGroup(CRepositoryGroup cRepositoryGroup) {
		if (cRepositoryGroup instanceof CRepositoryGroup) {
			this.getRepositoryGroups().add(cRepositoryGroup);
		} else {
			throw new ClassCastException(
					"CRepositoryGrouping.addRepositoryGroups(cRepositoryGroup) parameter must be instanceof "
							+ CRepositoryGroup.class.getName());
		}

	}

	//------------------------------------------------

	public List getPathMappings() {
		// Returns the live list, so callers that edit it change this grouping directly.
		if (pathMappings == null) {
			pathMappings = new ArrayList();
		}
		return this.pathMappings;
	}

	//------------------------------------------------

	public List getRepositoryGroups() {
		if (repositoryGroups == null) {
			repositoryGroups = new ArrayList();
		}
		return this.repositoryGroups;
	}

	//------------------------------------------------

	public void removePathMapping(
			CGroupsSettingPathMappingItem cGroupsSettingPathMappingItem) {
		if (cGroupsSettingPathMappingItem instanceof CGroupsSettingPathMappingItem) {
			// Removes the first element equal to the argument; CGroupsSettingPathMappingItem does
			// not override equals, so only the very same object matches, not a copy with equal
			// fields.
			this.getPathMappings().remove(cGroupsSettingPathMappingItem);
		} else {
			throw new ClassCastException(
					"CRepositoryGrouping.removePathMappings(cGroupsSettingPathMappingItem) parameter must be instanceof "
							+ CGroupsSettingPathMappingItem.class.getName());
		}

	}

	//------------------------------------------------

	public void removeRepositoryGroup(CRepositoryGroup cRepositoryGroup) {
		if (cRepositoryGroup instanceof CRepositoryGroup) {
			// Removes the first element equal to the argument; nothing happens if none matches.
			this.getRepositoryGroups().remove(cRepositoryGroup);
		} else {
			throw new ClassCastException(
					"CRepositoryGrouping.removeRepositoryGroups(cRepositoryGroup) parameter must be instanceof "
							+ CRepositoryGroup.class.getName());
		}

	}

	//------------------------------------------------

	public void setPathMappings(List pathMappings) {
		// A null set here is replaced by an empty list on the next getPathMappings call.
		this.pathMappings = pathMappings;
	}

	//------------------------------------------------

	public void setRepositoryGroups(List repositoryGroups) {
		this.repositoryGroups = repositoryGroups;
	}

	private String modelEncoding = "UTF-8";

    public void setModelEncoding( String modelEncoding ){
        this.modelEncoding = modelEncoding;
    }

    public String getModelEncoding(){
        return modelEncoding;
    }
}
