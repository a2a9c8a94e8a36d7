/*
 * Describes the fields every repository shares when sent as XML: id, name, type, format, provider
 * and provider role, the URI of its content and whether it is exposed. All of them are plain
 * strings apart from the exposed flag. No getter or setter validates or derives a value, so
 * agreement between, say, repoType and provider rests on the code that fills the object.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Base repository DTO, retaining XML annotations.
 * 
 */
@XmlType( name = "base-repository", namespace = "" )
public class RepositoryBaseResource
    implements Serializable
{
    private String name;

    /**
     * Kept as text, not a URI object, so a malformed value passes through unchanged.
     */
    private String contentResourceURI;

    private String repoType;

    private String provider;

    /**
     * Identifier as a string; nothing here keeps it unique or non-null.
     */
    private String id;

    private String providerRole;

    /**
     * Primitive boolean with no initializer, so absent input reads as false.
     */
    private boolean exposed;

    private String format;

    @XmlElement( name = "name", namespace = "" )
    public String getName()
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    @XmlElement( name = "contentResourceURI", namespace = "" )
    public String getContentResourceURI()
    {
        return contentResourceURI;
    }

    public void setContentResourceURI( String contentResourceURI )
    {
        this.contentResourceURI = contentResourceURI;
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

    @XmlElement( name = "provider", namespace = "" )
    public String getProvider()
    {
        return provider;
    }

    public void setProvider( String provider )
    {
        this.provider = provider;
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

    @XmlElement( name = "providerRole", namespace = "" )
    public String getProviderRole()
    {
        return providerRole;
    }

    public void setProviderRole( String providerRole )
    {
        this.providerRole = providerRole;
    }

    @XmlElement( name = "exposed", namespace = "" )
    public boolean getExposed()
    {
        return exposed;
    }

    public void setExposed( boolean exposed )
    {
        this.exposed = exposed;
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
}
