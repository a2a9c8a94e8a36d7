/*
 * Gathers credentials for remote access in one serializable bean: username and password, the ntlm*
 * domain and host, and key store and trust store names with their passwords. All eight are plain
 * Strings that each accessor reads or replaces on its own, with no checks between related fields.
 */
package org.sonatype.nexus.configuration.model.v2_5_0;

import java.io.Serializable;

public class CRemoteAuthentication
    implements Serializable
{
    private String keyStore;

    /**
     * Set separately from keyStore, so a password can be present without a key store and the
     * reverse; the same holds for trustStorePassword and trustStore.
     */
    private String keyStorePassword;

    /**
     * ntlmDomain and ntlmHost read null until set, and nothing here requires one when the other is
     * given.
     */
    private String ntlmDomain;

    private String ntlmHost;

    private String password;

    private String trustStore;

    private String trustStorePassword;

    private String username;

    private String modelEncoding = "UTF-8";

    public String getKeyStore()
    {
        return this.keyStore;
    }

    public void setKeyStore( String keyStore )
    {
        this.keyStore = keyStore;
    }

    public String getKeyStorePassword()
    {
        return this.keyStorePassword;
    }

    public void setKeyStorePassword( String keyStorePassword )
    {
        this.keyStorePassword = keyStorePassword;
    }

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

    public String getPassword()
    {
        return this.password;
    }

    public void setPassword( String password )
    {
        this.password = password;
    }

    public String getTrustStore()
    {
        return this.trustStore;
    }

    public void setTrustStore( String trustStore )
    {
        this.trustStore = trustStore;
    }

    public String getTrustStorePassword()
    {
        return this.trustStorePassword;
    }

    public void setTrustStorePassword( String trustStorePassword )
    {
        this.trustStorePassword = trustStorePassword;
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
