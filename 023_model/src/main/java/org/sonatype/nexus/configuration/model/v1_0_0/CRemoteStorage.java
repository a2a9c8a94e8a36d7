/*
 * Bundles a remote repository's URL with three nested settings objects: authentication, connection
 * settings and HTTP proxy settings. It is a plain serializable holder with getters and setters and
 * no checks, and it keeps a model encoding string that defaults to UTF-8.
 */
package org.sonatype.nexus.configuration.model.v1_0_0;

import java.io.Serializable;

public class CRemoteStorage
    implements Serializable
{

    private String url;

    /**
     * These three nested fields start as null, and their getters do not create them, unlike the
     * list getters in sibling classes, so readers must check for null.
     */
    private CRemoteAuthentication authentication;

    private CRemoteConnectionSettings connectionSettings;

    private CRemoteHttpProxySettings httpProxySettings;

    public CRemoteAuthentication getAuthentication()
    {
        return this.authentication;
    }  //-- CRemoteAuthentication getAuthentication()

    public CRemoteConnectionSettings getConnectionSettings()
    {
        return this.connectionSettings;
    }  //-- CRemoteConnectionSettings getConnectionSettings()

    public CRemoteHttpProxySettings getHttpProxySettings()
    {
        return this.httpProxySettings;
    }  //-- CRemoteHttpProxySettings getHttpProxySettings()

    /**
     * Get url of this remote repository.
     * 
     * 
     * @return String
     */
    public String getUrl()
    {
        return this.url;
    }  //-- String getUrl()

    public void setAuthentication( CRemoteAuthentication authentication )
    {
        this.authentication = authentication;
    }  //-- void setAuthentication( CRemoteAuthentication )

    /**
     * Stores the reference, so later changes to the passed settings object, such as its timeout or
     * retry count, show through this object.
     */
    public void setConnectionSettings( CRemoteConnectionSettings connectionSettings )
    {
        this.connectionSettings = connectionSettings;
    }  //-- void setConnectionSettings( CRemoteConnectionSettings )

    public void setHttpProxySettings( CRemoteHttpProxySettings httpProxySettings )
    {
        this.httpProxySettings = httpProxySettings;
    }  //-- void setHttpProxySettings( CRemoteHttpProxySettings )

    /**
     * Set url of this remote repository.
     * 
     * 
     * @param url
     */
    public void setUrl( String url )
    {
        this.url = url;
    }  //-- void setUrl( String )

    /**
     * This encoding is separate from the nested objects' own encoding fields; setting it here does
     * not change theirs.
     */
    private String modelEncoding = "UTF-8";

    public void setModelEncoding( String modelEncoding )
    {
        this.modelEncoding = modelEncoding;
    }

    public String getModelEncoding()
    {
        return modelEncoding;
    }
}
