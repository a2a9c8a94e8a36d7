/*
 * Describes an HTTP proxy for remote access: a hostname, a port and an optional
 * CRemoteAuthentication holding the proxy's credentials.
 */
package org.sonatype.nexus.configuration.model.v1_0_3;

import java.io.Serializable;

public class CRemoteHttpProxySettings
    implements Serializable
{
    /**
     * Null means no credentials object has been set; the getter returns null rather than creating
     * one.
     */
    private CRemoteAuthentication authentication;

    private String proxyHostname;

    /**
     * Defaults to 0 because it has no initializer; the setter accepts any int.
     */
    private int proxyPort;

    private String modelEncoding = "UTF-8";

    public CRemoteAuthentication getAuthentication()
    {
        return this.authentication;
    }

    public void setAuthentication( CRemoteAuthentication authentication )
    {
        this.authentication = authentication;
    }

    public String getProxyHostname()
    {
        return this.proxyHostname;
    }

    public void setProxyHostname( String proxyHostname )
    {
        this.proxyHostname = proxyHostname;
    }

    public int getProxyPort()
    {
        return this.proxyPort;
    }

    public void setProxyPort( int proxyPort )
    {
        this.proxyPort = proxyPort;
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
