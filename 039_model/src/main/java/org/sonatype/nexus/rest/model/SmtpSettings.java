/*
 * Holds SMTP connection and sender settings as a plain JAXB-bound bean. Each of the seven private
 * fields is read and written only through its getter and setter, and the getters carry @XmlElement
 * so the values map to the named elements of the XML type smtp-settings. There is no validation or
 * cross-field logic, and the TLS and SSL flags are independent, so both may be true at once.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The empty namespace means the type name and its elements carry no XML namespace.
 */
@XmlType(name = "smtp-settings", namespace = "")
public class SmtpSettings
    implements Serializable
{

    /**
     * Primitive boolean, so it reads false until set, including when an unmarshalled document
     * omits tlsEnabled.
     */
    private boolean _tlsEnabled;

    private String _systemEmailAddress;

    private String _password;

    private String _host;

    private boolean _sslEnabled;

    private String _username;

    /**
     * Primitive int with no range check: an unset or omitted port reads 0, and any int, even a
     * negative one, is stored as given.
     */
    private int _port;

   /**
    * Tls enabled
    * 
    */
    @XmlElement(name = "tlsEnabled", namespace = "")
    public boolean getTlsEnabled()
    {
        return this._tlsEnabled;
    }

   /**
    * Tls enabled
    * 
    */
    public void setTlsEnabled(boolean _boolean)
    {
        this._tlsEnabled = _boolean;
    }

   /**
    * System email address
    * 
    */
    @XmlElement(name = "systemEmailAddress", namespace = "")
    public String getSystemEmailAddress()
    {
        return this._systemEmailAddress;
    }

   /**
    * System email address
    * 
    */
    public void setSystemEmailAddress(String _string)
    {
        this._systemEmailAddress = _string;
    }

   /**
    * Password
    * 
    */
    @XmlElement(name = "password", namespace = "")
    public String getPassword()
    {
        return this._password;
    }

   /**
    * Password
    * 
    */
    public void setPassword(String _string)
    {
        this._password = _string;
    }

   /**
    * Hostname
    * 
    */
    @XmlElement(name = "host", namespace = "")
    public String getHost()
    {
        return this._host;
    }

   /**
    * Hostname
    * 
    */
    public void setHost(String _string)
    {
        this._host = _string;
    }

   /**
    * SSL enabled
    * 
    */
    @XmlElement(name = "sslEnabled", namespace = "")
    public boolean getSslEnabled()
    {
        return this._sslEnabled;
    }

   /**
    * SSL enabled
    * 
    */
    public void setSslEnabled(boolean _boolean)
    {
        this._sslEnabled = _boolean;
    }

   /**
    * Username
    * 
    */
    @XmlElement(name = "username", namespace = "")
    public String getUsername()
    {
        return this._username;
    }

   /**
    * Username
    * 
    */
    public void setUsername(String _string)
    {
        this._username = _string;
    }

   /**
    * Port
    * 
    */
    @XmlElement(name = "port", namespace = "")
    public int getPort()
    {
        return this._port;
    }

   /**
    * Port
    * 
    */
    public void setPort(int _int)
    {
        this._port = _int;
    }

}
