/*
 * Describes a repository target as XML: id, name, resource URI, content class and a list of
 * pattern strings. All values are held as given, so nothing here checks that the patterns compile
 * or that the content class is known.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

/**
 * Repository target DTO, retaining XML annotations.
 *
 */
@XmlType(name = "repository-target-resource", namespace = "")
public class RepositoryTargetResource
    implements Serializable
{
    private String name;

    private String resourceURI;

    private String id;

    private List<String> patterns;

    private String contentClass;

    @XmlElement(name = "name", namespace = "")
    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    @XmlElement(name = "resourceURI", namespace = "")
    public String getResourceURI()
    {
        return resourceURI;
    }

    public void setResourceURI(String resourceURI)
    {
        this.resourceURI = resourceURI;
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
     * Each string becomes a pattern element in a patterns wrapper, so three patterns give three
     * pattern children. A null list leaves the wrapper out.
     */
    @XmlElement(name = "pattern", namespace = "")
    @XmlElementWrapper(name = "patterns", namespace = "")
    public List<String> getPatterns()
    {
        return patterns;
    }

    /**
     * Keeps the caller's list rather than a copy.
     */
    public void setPatterns(List<String> patterns)
    {
        this.patterns = patterns;
    }

    @XmlElement(name = "contentClass", namespace = "")
    public String getContentClass()
    {
        return contentClass;
    }

    public void setContentClass(String contentClass)
    {
        this.contentClass = contentClass;
    }
}
