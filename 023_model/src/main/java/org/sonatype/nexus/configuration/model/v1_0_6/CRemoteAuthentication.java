/*
 * Serializable credentials bundle for remote access: username and password, a private key with its
 * passphrase, and NTLM domain and host values. All six strings start null and are stored as given
 * by plain accessors, so which combination is filled in depends only on what callers set.
 */
package org.sonatype.nexus.configuration.model.v1_0_6;

import java.io.Serializable;

public class CRemoteAuthentication
    implements Serializable
{
    private String ntlmDomain;

    private String ntlmHost;

    /**
     * Kept beside privateKey, but no code here ties the two together or checks that both are set.
     */
    private String passphrase;

    /**
     * Returned exactly as stored, with no masking or transformation in this class.
     */
    private String password;

    private String privateKey;

    private String username;

    private String modelEncoding = "UTF-8";

    public String getNtlmDomain()
    {
        return this.ntlmDomain;
    }

    public void setNtlmDomain( String ntlmDomain )
    {
        this.ntlmDomain = ntlmDomain;
    }

    public String getNtlmHost()
    {
        return this.ntlmHost;
    }

    public void setNtlmHost( String ntlmHost )
    {
        this.ntlmHost = ntlmHost;
    }

    public String getPassphrase()
    {
        return this.passphrase;
    }

    public void setPassphrase( String passphrase )
    {
        this.passphrase = passphrase;
    }

    public String getPassword()
    {
        return this.password;
    }

    public void setPassword( String password )
    {
        this.password = password;
    }

    public String getPrivateKey()
    {
        return this.privateKey;
    }

    public void setPrivateKey( String privateKey )
    {
        this.privateKey = privateKey;
    }

    public String getUsername()
    {
        return this.username;
    }

    public void setUsername( String username )
    {
        this.username = username;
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
