/*
 * Combines separate proxy endpoints for http and https, each a CRemoteHttpProxySettings that may
 * be null, with a list of host strings that bypass the proxy.
 */
package org.sonatype.nexus.configuration.model.v2_5_0;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CRemoteProxySettings
    implements Serializable
{
    private CRemoteHttpProxySettings httpProxySettings;

    /**
     * May refer to the same object as httpProxySettings if a caller passes one instance to both
     * setters; a change to it then shows in both.
     */
    private CRemoteHttpProxySettings httpsProxySettings;

    private List<String> nonProxyHosts;

    private String modelEncoding = "UTF-8";

    public CRemoteHttpProxySettings getHttpProxySettings()
    {
        return this.httpProxySettings;
    }

    public void setHttpProxySettings( CRemoteHttpProxySettings httpProxySettings )
    {
        this.httpProxySettings = httpProxySettings;
    }

    public CRemoteHttpProxySettings getHttpsProxySettings()
    {
        return this.httpsProxySettings;
    }

    public void setHttpsProxySettings( CRemoteHttpProxySettings httpsProxySettings )
    {
        this.httpsProxySettings = httpsProxySettings;
    }

    /**
     * Lazily creates and stores an empty ArrayList when the field is null and returns the live
     * list, so hosts appended through it persist.
     */
    public List<String> getNonProxyHosts()
    {
        if ( this.nonProxyHosts == null )
        {
            this.nonProxyHosts = new ArrayList<String>();
        }
        return this.nonProxyHosts;
    }

    public void setNonProxyHosts( List<String> nonProxyHosts )
    {
        this.nonProxyHosts = nonProxyHosts;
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
