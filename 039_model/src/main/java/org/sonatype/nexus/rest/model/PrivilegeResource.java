/*
 * Describes a privilege as XML: its name, description and type, a list of methods, and the
 * repository group, repository and repository target it refers to by id. The ids are plain
 * strings, so those links are resolved elsewhere. Nothing here checks that the referenced
 * resources exist or that only one id is set.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

/**
 * Privilege DTO, retaining XML annotations.
 *
 */
@XmlType( name = "privilege", namespace = "" )
public class PrivilegeResource
    implements Serializable
{
    private String name;

    private String description;

    private String type;

    /**
     * Null until set; the setter keeps the caller's list rather than a copy.
     */
    private List<String> method;

    private String repositoryGroupId;

    private String repositoryId;

    private String repositoryTargetId;

    @XmlElement(name = "name", namespace = "")
    public String getName()
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    @XmlElement(name = "description", namespace = "")
    public String getDescription()
    {
        return description;
    }

    public void setDescription( String description )
    {
        this.description = description;
    }

    @XmlElement(name = "type", namespace = "")
    public String getType()
    {
        return type;
    }

    public void setType( String type )
    {
        this.type = type;
    }

    /**
     * Each entry becomes a method element inside one methods wrapper, so a list of two strings
     * yields two method children. A null list omits the wrapper, and an empty one writes it empty.
     */
    @XmlElement(name = "method", namespace = "")
    @XmlElementWrapper(name = "methods", namespace = "")
    public List<String> getMethod()
    {
        return method;
    }

    public void setMethod( List<String> method )
    {
        this.method = method;
    }

    @XmlElement(name = "repositoryGroupId", namespace = "")
    public String getRepositoryGroupId()
    {
        return repositoryGroupId;
    }

    public void setRepositoryGroupId( String repositoryGroupId )
    {
        this.repositoryGroupId = repositoryGroupId;
    }

    @XmlElement(name = "repositoryId", namespace = "")
    public String getRepositoryId()
    {
        return repositoryId;
    }

    public void setRepositoryId( String repositoryId )
    {
        this.repositoryId = repositoryId;
    }

    @XmlElement(name = "repositoryTargetId", namespace = "")
    public String getRepositoryTargetId()
    {
        return repositoryTargetId;
    }

    public void setRepositoryTargetId( String repositoryTargetId )
    {
        this.repositoryTargetId = repositoryTargetId;
    }
}
