/*
 * Carries a username, a password, an NTLM host and an NTLM domain as four independent String
 * properties, each written as its own unqualified element.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType( name = "authentication-settings", namespace = "" )
public class AuthenticationSettings
    implements Serializable
{

    private String username;

    /**
     * The password is kept and returned as the same plain String it was set with, and the getter's
     * annotation puts it in the marshalled XML like any other field.
     */
    private String password;

    /**
     * ntlmHost and ntlmDomain are not checked against username or against each other; any of them
     * may be null, which drops its element.
     */
    private String ntlmHost;

    private String ntlmDomain;

    @XmlElement( name = "username", namespace = "" )
    public String getUsername()
    {
        return this.username;
    }

    public void setUsername( String username )
    {
        this.username = username;
    }

    @XmlElement( name = "password", namespace = "" )
    public String getPassword()
    {
        return this.password;
    }

    public void setPassword( String password )
    {
        this.password = password;
    }

    @XmlElement( name = "ntlmHost", namespace = "" )
    public String getNtlmHost()
    {
        return this.ntlmHost;
    }

    public void setNtlmHost( String ntlmHost )
    {
        this.ntlmHost = ntlmHost;
    }

    @XmlElement( name = "ntlmDomain", namespace = "" )
    public String getNtlmDomain()
    {
        return this.ntlmDomain;
    }

    public void setNtlmDomain( String ntlmDomain )
    {
        this.ntlmDomain = ntlmDomain;
    }

}
