/*
 * Describes a remote storage location: a URL string, a provider string, and optional
 * authentication and connection settings objects that stay null until set. CRepository refers to
 * one of these through its remoteStorage property.
 */
package org.sonatype.nexus.configuration.model;

import java.io.Serializable;

public class CRemoteStorage
    implements Serializable
{
    private CRemoteAuthentication authentication;

    /**
     * Null until set; the getter returns the stored object itself, not a copy, and no defaults are
     * filled in here.
     */
    private CRemoteConnectionSettings connectionSettings;

    private String provider;

    /**
     * Stored exactly as given, with no format check.
     */
    private String url;

    private String modelEncoding = "UTF-8";

    public CRemoteAuthentication getAuthentication()
    {
        return this.authentication;
    }

    public void setAuthentication( CRemoteAuthentication authentication )
    {
        this.authentication = authentication;
    }

    public CRemoteConnectionSettings getConnectionSettings()
    {
        return this.connectionSettings;
    }

    public void setConnectionSettings( CRemoteConnectionSettings connectionSettings )
    {
        this.connectionSettings = connectionSettings;
    }

    public String getProvider()
    {
        return this.provider;
    }

    public void setProvider( String provider )
    {
        this.provider = provider;
    }

    public String getUrl()
    {
        return this.url;
    }

    public void setUrl( String url )
    {
        this.url = url;
    }

    public String getModelEncoding()
    {
        return this.modelEncoding;
    }

    public void setModelEncoding( String modelEncoding )
    {
        this.modelEncoding = modelEncoding;
    }
}
