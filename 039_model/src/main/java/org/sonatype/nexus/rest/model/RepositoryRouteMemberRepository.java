/*
 * Identifies one member repository by id, name and resource URI for the
 * repository-route-member-repo XML type, with JAXB reading and writing each value through its
 * getter and setter pair.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType( name = "repository-route-member-repo", namespace = "" )
public class RepositoryRouteMemberRepository
    implements Serializable
{

    /**
     * Stored as a plain string, so nothing here checks that it is a well-formed URI.
     */
    private String _resourceURI;

    private String _name;

    private String _id;

    public RepositoryRouteMemberRepository()
    {
    }

    @XmlElement( namespace = "" )
    public String getResourceURI()
    {
        return _resourceURI;
    }

    public void setResourceURI( String _resourceURI )
    {
        this._resourceURI = _resourceURI;
    }

    @XmlElement( namespace = "" )
    public String getName()
    {
        return _name;
    }

    public void setName( String _name )
    {
        this._name = _name;
    }

    @XmlElement( namespace = "" )
    public String getId()
    {
        return _id;
    }

    public void setId( String _id )
    {
        this._id = _id;
    }

}
