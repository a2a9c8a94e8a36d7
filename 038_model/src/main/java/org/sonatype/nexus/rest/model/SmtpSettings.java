/*
 * Holds a set of connection properties as a JAXB-bound bean published under the XML type name
 * smtp-settings. Each getter carries an @XmlElement that names its element in the empty namespace,
 * and JAXB writes the private field back through the matching unannotated setter when
 * unmarshalling. Nothing is validated or derived; every value is returned exactly as it was set.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType( name = "smtp-settings", namespace = "" )
public class SmtpSettings
    implements Serializable
{

    /**
     * A primitive int, so a document with no port element leaves it at 0, and callers cannot tell
     * a missing port from an explicit 0.
     */
    private int _port;

    private String _host;

    private String _password;

    /**
     * Both flags default to false and are independent of each other, so this bean accepts
     * tlsEnabled and sslEnabled both true at once.
     */
    private boolean _tlsEnabled;

    private boolean _sslEnabled;

    private String _systemEmailAddress;
    
    private String _username;

    public SmtpSettings()
    {
        super();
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

    @XmlElement( name = "host", namespace = "" )
    public String getHost()
    {
        return _host;
    }

    public void setHost( String _host )
    {
        this._host = _host;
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

    @XmlElement( name = "tlsEnabled", namespace = "" )
    public boolean getTlsEnabled()
    {
        return _tlsEnabled;
    }

    public void setTlsEnabled( boolean _tlsEnabled )
    {
        this._tlsEnabled = _tlsEnabled;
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

    @XmlElement( name = "systemEmailAddress", namespace = "" )
    public String getSystemEmailAddress()
    {
        return _systemEmailAddress;
    }

    public void setSystemEmailAddress( String _systemEmailAddress )
    {
        this._systemEmailAddress = _systemEmailAddress;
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

}
