/*
 * Describes a proxy: host name, port, an optional CRemoteAuthentication, a list of host strings to
 * bypass, and a blockInheritance flag. The bypass list is created empty on first read, while the
 * other fields are returned exactly as stored, so authentication stays null until set.
 * Configuration holds one of these as its global proxy, and CRemoteStorage can hold another.
 */
package org.sonatype.nexus.configuration.model.v2_0_0;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CRemoteHttpProxySettings
    implements Serializable
{
    private CRemoteAuthentication authentication;

    private List<String> nonProxyHosts;

    private String proxyHostname;

    /**
     * Starts at 0 until set; any int is accepted, including values outside 1 to 65535.
     */
    private int proxyPort;

    /**
     * Defaults to false. Its effect is applied by the code that reads these settings.
     */
    private boolean blockInheritance;

    private String modelEncoding = "UTF-8";

    public CRemoteAuthentication getAuthentication()
    {
        return this.authentication;
    }

    public void setAuthentication( CRemoteAuthentication authentication )
    {
        this.authentication = authentication;
    }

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

    public boolean isBlockInheritance()
    {
        return this.blockInheritance;
    }

    public void setBlockInheritance( boolean blockInheritance )
    {
        this.blockInheritance = blockInheritance;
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
