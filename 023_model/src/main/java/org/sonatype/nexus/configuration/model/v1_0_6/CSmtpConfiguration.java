/*
 * Holds mail server settings as plain fields: host, port, username and password, a sender address,
 * and three switches for debug mode, SSL and TLS. Each accessor reads or writes one field with no
 * checks, so SSL and TLS can both be true at once and a username can exist without a password.
 */
package org.sonatype.nexus.configuration.model.v1_0_6;

import java.io.Serializable;

public class CSmtpConfiguration
    implements Serializable
{
    private String host;

    private String password;

    /**
     * Starts at -1 rather than 0, so a fresh object differs from one where port 0 was set. setPort
     * accepts any int without a range check.
     */
    private int port = -1;

    /**
     * The sender address has a non-null default, unlike host, username and password, which all
     * start null.
     */
    private String systemEmailAddress = "system@mail.example";

    private String username;

    private boolean debugMode;

    private boolean sslEnabled;

    private boolean tlsEnabled;

    private String modelEncoding = "UTF-8";

    public String getHost()
    {
        return this.host;
    }

    public void setHost( String host )
    {
        this.host = host;
    }

    public String getPassword()
    {
        return this.password;
    }

    public void setPassword( String password )
    {
        this.password = password;
    }

    public int getPort()
    {
        return this.port;
    }

    public void setPort( int port )
    {
        this.port = port;
    }

    public String getSystemEmailAddress()
    {
        return this.systemEmailAddress;
    }

    public void setSystemEmailAddress( String systemEmailAddress )
    {
        this.systemEmailAddress = systemEmailAddress;
    }

    public String getUsername()
    {
        return this.username;
    }

    public void setUsername( String username )
    {
        this.username = username;
    }

    public boolean isDebugMode()
    {
        return this.debugMode;
    }

    public void setDebugMode( boolean debugMode )
    {
        this.debugMode = debugMode;
    }

    public boolean isSslEnabled()
    {
        return this.sslEnabled;
    }

    public void setSslEnabled( boolean sslEnabled )
    {
        this.sslEnabled = sslEnabled;
    }

    public boolean isTlsEnabled()
    {
        return this.tlsEnabled;
    }

    public void setTlsEnabled( boolean tlsEnabled )
    {
        this.tlsEnabled = tlsEnabled;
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
