/*
 * Describes a repository route as XML: its id, the group it applies to, a pattern, a rule type and
 * the repositories it lists. The pattern and rule type are plain strings, so nothing here compiles
 * the pattern or limits the rule type to known values.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

/**
 * Repository route DTO, retaining XML annotations.
 *
 */
@XmlType(name = "repository-route-resource", namespace = "")
public class RepositoryRouteResource
    implements Serializable
{
    private String groupId;

    private String pattern;

    private String id;

    private List<RepositoryRouteMemberRepository> repositories;

    private String ruleType;

    @XmlElement(name = "groupId", namespace = "")
    public String getGroupId()
    {
        return groupId;
    }

    public void setGroupId(String groupId)
    {
        this.groupId = groupId;
    }

    @XmlElement(name = "pattern", namespace = "")
    public String getPattern()
    {
        return pattern;
    }

    public void setPattern(String pattern)
    {
        this.pattern = pattern;
    }

    @XmlElement(name = "id", namespace = "")
    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * Each RepositoryRouteMemberRepository becomes a repository element inside a repositories
     * wrapper, one per list entry in list order. A null list leaves the wrapper out.
     */
    @XmlElement(name = "repository", namespace = "")
    @XmlElementWrapper(name = "repositories", namespace = "")
    public List<RepositoryRouteMemberRepository> getRepositories()
    {
        return repositories;
    }

    /**
     * Keeps the caller's list, not a copy.
     */
    public void setRepositories(List<RepositoryRouteMemberRepository> repositories)
    {
        this.repositories = repositories;
    }

    @XmlElement(name = "ruleType", namespace = "")
    public String getRuleType()
    {
        return ruleType;
    }

    public void setRuleType(String ruleType)
    {
        this.ruleType = ruleType;
    }

}
