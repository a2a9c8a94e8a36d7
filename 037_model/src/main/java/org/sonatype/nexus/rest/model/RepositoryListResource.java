/*
 * Holds one repository's summary for a listing as plain string properties, each with a getter and
 * setter that store and return the value unchanged. Nothing checks or normalises the values, so
 * any of them may be null, and the encoding defaults to UTF-8.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;

public class RepositoryListResource
    implements Serializable
{

    private String name;

    private String repoType;

    private String repoPolicy;

    private String format;

    private String id;

    private String resourceURI;

    private String remoteUri;

    /**
     * Stored as given; no URL syntax check is made.
     */
    private String effectiveLocalStorageUrl;

    public String getEffectiveLocalStorageUrl()
    {
        return effectiveLocalStorageUrl;
    }

    public String getFormat()
    {
        return format;
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getRemoteUri()
    {
        return remoteUri;
    }

    public String getRepoPolicy()
    {
        return repoPolicy;
    }

    public String getRepoType()
    {
        return repoType;
    }

    public String getResourceURI()
    {
        return resourceURI;
    }

    public void setEffectiveLocalStorageUrl( String effectiveLocalStorageUrl )
    {
        this.effectiveLocalStorageUrl = effectiveLocalStorageUrl;
    }

    public void setFormat( String format )
    {
        this.format = format;
    }

    public void setId( String id )
    {
        this.id = id;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public void setRemoteUri( String remoteUri )
    {
        this.remoteUri = remoteUri;
    }

    public void setRepoPolicy( String repoPolicy )
    {
        this.repoPolicy = repoPolicy;
    }

    public void setRepoType( String repoType )
    {
        this.repoType = repoType;
    }

    public void setResourceURI( String resourceURI )
    {
        this.resourceURI = resourceURI;
    }

    /**
     * Defaults to UTF-8; the class itself only reads it back through the getter.
     */
    private String modelEncoding = "UTF-8";

    public void setModelEncoding( String modelEncoding )
    {
        this.modelEncoding = modelEncoding;
    }

    public String getModelEncoding()
    {
        return modelEncoding;
    }
}
