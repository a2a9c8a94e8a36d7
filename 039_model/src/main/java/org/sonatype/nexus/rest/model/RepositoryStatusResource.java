/*
 * Reports a repository's status as XML: its id, type and format, the local status, remote status
 * and proxy mode as strings, and a list of status entries for dependent repositories. The object
 * is a plain container filled through setters and computes nothing, so the strings carry whatever
 * the producing code put in them.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

/**
 * Repository status DTO, retaining XML annotations.
 *
 */
@XmlType( name = "repository-status", namespace = "" )
public class RepositoryStatusResource
    implements Serializable
{

    /**
     * Local and remote status are separate strings, and nothing here keeps them consistent with
     * each other or with proxyMode.
     */
    private String localStatus;

    private String id;

    private String proxyMode;

    private String format;

    private String repoType;

    private String remoteStatus;

    private List<RepositoryDependentStatusResource> dependentRepos;

    @XmlElement( name = "localStatus", namespace = "" )
    public String getLocalStatus()
    {
        return localStatus;
    }

    public void setLocalStatus( String localStatus )
    {
        this.localStatus = localStatus;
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

    @XmlElement( name = "proxyMode", namespace = "" )
    public String getProxyMode()
    {
        return proxyMode;
    }

    public void setProxyMode( String proxyMode )
    {
        this.proxyMode = proxyMode;
    }

    @XmlElement( name = "format", namespace = "" )
    public String getFormat()
    {
        return format;
    }

    public void setFormat( String format )
    {
        this.format = format;
    }

    @XmlElement( name = "repoType", namespace = "" )
    public String getRepoType()
    {
        return repoType;
    }

    public void setRepoType( String repoType )
    {
        this.repoType = repoType;
    }

    @XmlElement( name = "remoteStatus", namespace = "" )
    public String getRemoteStatus()
    {
        return remoteStatus;
    }

    public void setRemoteStatus( String remoteStatus )
    {
        this.remoteStatus = remoteStatus;
    }

    /**
     * Each dependent entry is written as a dependentRepoItem element inside a dependentRepos
     * wrapper. A null list omits the wrapper, while an empty list writes it with no items.
     */
    @XmlElement( name = "dependentRepoItem", namespace = "" )
    @XmlElementWrapper( name = "dependentRepos", namespace = "" )
    public List<RepositoryDependentStatusResource> getDependentRepos()
    {
        return dependentRepos;
    }

    /**
     * Stores the given list by reference.
     */
    public void setDependentRepos( List<RepositoryDependentStatusResource> dependentRepos )
    {
        this.dependentRepos = dependentRepos;
    }
}
