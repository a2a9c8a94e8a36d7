/*
 * Serializable settings for an HTTP proxy listener: a port, a policy string and an enabled flag,
 * read and written through plain accessors.
 */
package org.sonatype.nexus.configuration.model.v1_0_6;

import java.io.Serializable;

public class CHttpProxySettings
    implements Serializable
{
    /**
     * Defaults to 8082 and the policy to "strict", yet enabled stays false until setEnabled(true),
     * so a new instance reports isEnabled() false even though port and policy already hold values.
     */
    private int port = 8082;

    private String proxyPolicy = "strict";

    private boolean enabled;

    private String modelEncoding = "UTF-8";

    public int getPort()
    {
        return this.port;
    }

    public void setPort( int port )
    {
        this.port = port;
    }

    public String getProxyPolicy()
    {
        return this.proxyPolicy;
    }

    public void setProxyPolicy( String proxyPolicy )
    {
        this.proxyPolicy = proxyPolicy;
    }

    public boolean isEnabled()
    {
        return this.enabled;
    }

    public void setEnabled( boolean enabled )
    {
        this.enabled = enabled;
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
