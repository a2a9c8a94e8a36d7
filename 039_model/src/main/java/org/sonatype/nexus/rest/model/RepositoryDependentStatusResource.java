/*
 * Carries the id, repository type, format and local status of one repository as strings. JAXB
 * marshals them under the repository-dependent-status type, with each getter giving an unqualified
 * element.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType( name = "repository-dependent-status", namespace = "" )
public class RepositoryDependentStatusResource
    implements Serializable
{

    /**
     * None of these strings is checked or limited to set values, so whatever is stored is written
     * out unchanged, and a null is left out of the XML.
     */
    private String _repoType;

    private String _id;

    private String _localStatus;

    private String _format;

    public RepositoryDependentStatusResource()
    {
    }

    @XmlElement( namespace = "" )
    public String getRepoType()
    {
        return _repoType;
    }

    public void setRepoType( String _repoType )
    {
        this._repoType = _repoType;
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

    @XmlElement( namespace = "" )
    public String getLocalStatus()
    {
        return _localStatus;
    }

    public void setLocalStatus( String _localStatus )
    {
        this._localStatus = _localStatus;
    }

    @XmlElement( namespace = "" )
    public String getFormat()
    {
        return _format;
    }

    public void setFormat( String _format )
    {
        this._format = _format;
    }

}
