/*
 * Groups the remote side of a repository: a storage URL and three nested settings objects for
 * authentication, connection and HTTP proxy. Each is stored and returned by reference with no
 * checks, so any of them may be null.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;

public class RepositoryResourceRemoteStorage
    implements Serializable
{

    private String remoteStorageUrl;

    /**
     * Null unless set; getters return the same object, so changes through them affect this block.
     */
    private org.sonatype.nexus.rest.model.AuthenticationSettings authentication;

    private org.sonatype.nexus.rest.model.RemoteConnectionSettings connectionSettings;

    private RemoteHttpProxySettings httpProxySettings;

    public AuthenticationSettings getAuthentication()
    {
        return authentication;
    }

    public RemoteConnectionSettings getConnectionSettings()
    {
        return connectionSettings;
    }

    public RemoteHttpProxySettings getHttpProxySettings()
    {
        return httpProxySettings;
    }

    public String getRemoteStorageUrl()
    {
        return remoteStorageUrl;
    }

    public void setAuthentication( AuthenticationSettings authentication )
    {
        this.authentication = authentication;
    }

    public void setConnectionSettings( RemoteConnectionSettings connectionSettings )
    {
        this.connectionSettings = connectionSettings;
    }

    public void setHttpProxySettings( RemoteHttpProxySettings httpProxySettings )
    {
        this.httpProxySettings = httpProxySettings;
    }

    public void setRemoteStorageUrl( String remoteStorageUrl )
    {
        this.remoteStorageUrl = remoteStorageUrl;
    }

    /**
     * Defaults to UTF-8; only stored and returned here.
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
