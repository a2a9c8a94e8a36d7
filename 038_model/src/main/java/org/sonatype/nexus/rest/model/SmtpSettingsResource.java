/*
 * Carries the same host, port, username, password, tlsEnabled, sslEnabled and systemEmailAddress
 * properties as SmtpSettings, plus a testEmail property, under the XML type name
 * smtp-settings-resource. JAXB reads each value through the annotated getter, which names the
 * element, and fills it through the plain setter when unmarshalling. Neither class extends the
 * other, so a property added to one does not appear in the other.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType( name = "smtp-settings-resource", namespace = "" )
public class SmtpSettingsResource
    implements Serializable
{

    private String _systemEmailAddress;

    private boolean _tlsEnabled;

    private String _password;

    /**
     * Like tlsEnabled, a missing element leaves this false, and nothing here stops both flags
     * being true.
     */
    private boolean _sslEnabled;

    private String _host;

    /**
     * A primitive int, so a missing port element unmarshals to 0 rather than null.
     */
    private int _port;

    private String _username;

    /**
     * The one property that SmtpSettings lacks. It is a separate String with no link to
     * systemEmailAddress and stays null unless set.
     */
    private String _testEmail;

    public SmtpSettingsResource()
    {
        super();
    }

    @XmlElement( name = "systemEmailAddress", namespace = "" )
    public String getSystemEmailAddress()
    {
        return _systemEmailAddress;
    }

    public void setSystemEmailAddress( String _systemEmailAddress )
    {
        this._systemEmailAddress = _systemEmailAddress;
    }

    @XmlElement( name = "tlsEnabled", namespace = "" )
    public boolean getTlsEnabled()
    {
        return _tlsEnabled;
    }

    public void setTlsEnabled( boolean _tlsEnabled )
    {
        this._tlsEnabled = _tlsEnabled;
    }

    @XmlElement( name = "password", namespace = "" )
    public String getPassword()
    {
        return _password;
    }

    public void setPassword( String _password )
    {
        this._password = _password;
    }

    @XmlElement( name = "sslEnabled", namespace = "" )
    public boolean getSslEnabled()
    {
        return _sslEnabled;
    }

    public void setSslEnabled( boolean _sslEnabled )
    {
        this._sslEnabled = _sslEnabled;
    }

    @XmlElement( name = "host", namespace = "" )
    public String getHost()
    {
        return _host;
    }

    public void setHost( String _host )
    {
        this._host = _host;
    }

    @XmlElement( name = "port", namespace = "" )
    public int getPort()
    {
        return _port;
    }

    public void setPort( int _port )
    {
        this._port = _port;
    }

    @XmlElement( name = "username", namespace = "" )
    public String getUsername()
    {
        return _username;
    }

    public void setUsername( String _username )
    {
        this._username = _username;
    }

    @XmlElement( name = "testEmail", namespace = "" )
    public String getTestEmail()
    {
        return _testEmail;
    }

    public void setTestEmail( String _testEmail )
    {
        this._testEmail = _testEmail;
    }

}
