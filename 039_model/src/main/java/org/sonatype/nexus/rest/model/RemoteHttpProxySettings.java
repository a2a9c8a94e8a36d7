/*
 * Describes an HTTP proxy for remote access: host name, port, the hosts to bypass and the nested
 * AuthenticationSettings for logging in. JAXB binds these through their getters as the
 * remote-http-proxy-settings XML type.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType( name = "remote-http-proxy-settings", namespace = "" )
public class RemoteHttpProxySettings
    implements Serializable
{

    private AuthenticationSettings _authentication;

    private List<String> _nonProxyHosts;

    private String _proxyHostname;

    /**
     * This is a primitive, so it reads 0 until it is set, and JAXB always writes its element,
     * unlike the fields that can be null.
     */
    private int _proxyPort;

    public RemoteHttpProxySettings()
    {
    }

    @XmlElement( namespace = "" )
    public AuthenticationSettings getAuthentication()
    {
        return _authentication;
    }

    public void setAuthentication( AuthenticationSettings _authentication )
    {
        this._authentication = _authentication;
    }

    @XmlElement( namespace = "" )
    public List<String> getNonProxyHosts()
    {
        return _nonProxyHosts;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show up
     * through getNonProxyHosts.
     */
    public void setNonProxyHosts( List<String> _nonProxyHosts )
    {
        this._nonProxyHosts = _nonProxyHosts;
    }

    @XmlElement( namespace = "" )
    public String getProxyHostname()
    {
        return _proxyHostname;
    }

    public void setProxyHostname( String _proxyHostname )
    {
        this._proxyHostname = _proxyHostname;
    }

    @XmlElement( namespace = "" )
    public int getProxyPort()
    {
        return _proxyPort;
    }

    public void setProxyPort( int _proxyPort )
    {
        this._proxyPort = _proxyPort;
    }

}
