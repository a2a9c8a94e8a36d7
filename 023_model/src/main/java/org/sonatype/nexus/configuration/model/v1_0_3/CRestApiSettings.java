/*
 * Holds REST API settings: who may access it, an auth token expiration number and a base URL, with
 * defaults "*", 10080 and null.
 */
package org.sonatype.nexus.configuration.model.v1_0_3;

import java.io.Serializable;

public class CRestApiSettings
    implements Serializable
{
    private String accessAllowedFrom = "*";

    /**
     * Any int is accepted by the setter; no lower or upper bound is applied.
     */
    private int authTokenExpiration = 10080;

    /**
     * Null until set; the getter returns null rather than deriving a value.
     */
    private String baseUrl;

    private String modelEncoding = "UTF-8";

    public String getAccessAllowedFrom()
    {
        return this.accessAllowedFrom;
    }

    public void setAccessAllowedFrom( String accessAllowedFrom )
    {
        this.accessAllowedFrom = accessAllowedFrom;
    }

    public int getAuthTokenExpiration()
    {
        return this.authTokenExpiration;
    }

    public void setAuthTokenExpiration( int authTokenExpiration )
    {
        this.authTokenExpiration = authTokenExpiration;
    }

    public String getBaseUrl()
    {
        return this.baseUrl;
    }

    public void setBaseUrl( String baseUrl )
    {
        this.baseUrl = baseUrl;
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
