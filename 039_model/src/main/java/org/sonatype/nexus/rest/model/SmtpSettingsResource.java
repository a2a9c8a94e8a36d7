/*
 * Carries the same SMTP host, port, credential, sender address and TLS/SSL flag values as
 * smtp-settings, plus a testEmail value. These are bound to the XML type smtp-settings-resource
 * through @XmlElement getters with matching setters. Each field is stored and returned exactly as
 * passed, with no checks or defaults beyond Java's own. The class shares no code or state with
 * SmtpSettings, so a change to one class's fields does not reach the other.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "smtp-settings-resource", namespace = "")
public class SmtpSettingsResource
    implements Serializable
{

    /**
     * Defaults to false until set, and unmarshalling a document without sslEnabled leaves it
     * false, so an absent element and an explicit false cannot be told apart.
     */
    private boolean _sslEnabled;

    private String _password;

    /**
     * Reference fields such as this one stay null until set, and the getter then returns null.
     */
    private String _testEmail;

    private String _host;

    private String _systemEmailAddress;

    private String _username;

    private boolean _tlsEnabled;

    /**
     * Defaults to 0 when never set or when port is missing from the input, and no range is
     * enforced on the value.
     */
    private int _port;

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
    * Test email address
    * 
    */
    @XmlElement(name = "testEmail", namespace = "")
    public String getTestEmail()
    {
        return this._testEmail;
    }

   /**
    * Test email address
    * 
    */
    public void setTestEmail(String _string)
    {
        this._testEmail = _string;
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
