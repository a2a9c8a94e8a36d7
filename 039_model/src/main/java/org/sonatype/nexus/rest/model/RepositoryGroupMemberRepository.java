/*
 * Names one member repository of a group as XML by id, display name and resource URI. All three
 * are plain strings that stay null until set.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Member repository of a repository group, retaining XML annotations.
 * 
 */
@XmlType( name = "repository-group-member-repository", namespace = "" )
public class RepositoryGroupMemberRepository
    implements Serializable
{

    private String name;

    /**
     * The id is the only key here; nothing enforces that members of a group have distinct ids.
     */
    private String id;

    /**
     * Stored as text without parsing, so the caller owns its format.
     */
    private String resourceURI;

    @XmlElement( name = "name", namespace = "" )
    public String getName()
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    @XmlElement( name = "id", namespace = "" )
    public String getId()
    {
        return id;
    }

    public void setId( String id )
    {
        this.id = id;
    }

    @XmlElement( name = "resourceURI", namespace = "" )
    public String getResourceURI()
    {
        return resourceURI;
    }

    public void setResourceURI( String resourceURI )
    {
        this.resourceURI = resourceURI;
    }
}
