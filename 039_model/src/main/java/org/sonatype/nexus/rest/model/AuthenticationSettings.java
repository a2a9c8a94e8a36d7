/*
 * Holds the login details for a remote connection, including an NTLM host and domain, which JAXB
 * reads and writes as the authentication-settings XML type, one element per getter and setter
 * pair.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The empty namespace on the type and on each element keeps the XML unqualified, so documents
 * carry plain element names.
 */
@XmlType( name = "authentication-settings", namespace = "" )
public class AuthenticationSettings
    implements Serializable
{

    private String _ntlmHost;

    private String _password;

    private String _username;

    private String _ntlmDomain;

    public AuthenticationSettings()
    {
    }

    /**
     * A field left null is not written to the marshalled XML, since the element is not marked
     * nillable.
     */
    @XmlElement( name = "ntlmHost", namespace = "" )
    public String getNtlmHost()
    {
        return _ntlmHost;
    }

    public void setNtlmHost( String _ntlmHost )
    {
        this._ntlmHost = _ntlmHost;
    }

    @XmlElement( namespace = "" )
    public String getPassword()
    {
        return _password;
    }

    public void setPassword( String _password )
    {
        this._password = _password;
    }

    @XmlElement( namespace = "" )
    public String getUsername()
    {
        return _username;
    }

    public void setUsername( String _username )
    {
        this._username = _username;
    }

    @XmlElement( name = "ntlmDomain", namespace = "" )
    public String getNtlmDomain()
    {
        return _ntlmDomain;
    }

    public void setNtlmDomain( String _ntlmDomain )
    {
        this._ntlmDomain = _ntlmDomain;
    }

}
