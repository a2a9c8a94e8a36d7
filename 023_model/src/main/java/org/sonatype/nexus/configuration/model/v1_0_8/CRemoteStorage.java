/*
 * Describes a remote storage: a URL, a provider name, optional authentication, connection and
 * proxy settings, and a list of mirrors. Nested settings objects stay null until set, while the
 * mirror list is created empty on first access. Callers therefore must null-check the former but
 * not the latter.
 */
package org.sonatype.nexus.configuration.model.v1_0_8;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CRemoteStorage
    implements Serializable
{
    private CRemoteAuthentication authentication;

    private CRemoteConnectionSettings connectionSettings;

    private CRemoteHttpProxySettings httpProxySettings;

    private List<CMirror> mirrors;

    /**
     * Defaults to a fixed provider name, so a fresh instance reports a provider while url is still
     * null. setProvider accepts any string.
     */
    private String provider = "apacheHttpClient3x";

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

    public CRemoteHttpProxySettings getHttpProxySettings()
    {
        return this.httpProxySettings;
    }

    public void setHttpProxySettings( CRemoteHttpProxySettings httpProxySettings )
    {
        this.httpProxySettings = httpProxySettings;
    }

    /**
     * Lazily creates and keeps an empty list, so getMirrors().add(mirror) works on a fresh
     * instance and the added mirror persists here.
     */
    public List<CMirror> getMirrors()
    {
        if ( this.mirrors == null )
        {
            this.mirrors = new ArrayList();
        }
        return this.mirrors;
    }

    public void setMirrors( List<CMirror> mirrors )
    {
        this.mirrors = mirrors;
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
