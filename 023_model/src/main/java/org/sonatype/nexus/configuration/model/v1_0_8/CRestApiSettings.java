/*
 * Holds the REST settings of the configuration model: an access string that defaults to *, an
 * optional base URL and a flag that forces that URL. baseUrl starts null and forceBaseUrl starts
 * false, so a fresh object forces nothing. The setters accept any value, including a true flag
 * with a null URL.
 */
package org.sonatype.nexus.configuration.model.v1_0_8;

import java.io.Serializable;

public class CRestApiSettings
    implements Serializable
{
    private String accessAllowedFrom = "*";

    private String baseUrl;

    private boolean forceBaseUrl;

    private String modelEncoding = "UTF-8";

    public String getAccessAllowedFrom()
    {
        return this.accessAllowedFrom;
    }

    public void setAccessAllowedFrom( String accessAllowedFrom )
    {
        this.accessAllowedFrom = accessAllowedFrom;
    }

    public String getBaseUrl()
    {
        return this.baseUrl;
    }

    public void setBaseUrl( String baseUrl )
    {
        this.baseUrl = baseUrl;
    }

    public boolean isForceBaseUrl()
    {
        return this.forceBaseUrl;
    }

    public void setForceBaseUrl( boolean forceBaseUrl )
    {
        this.forceBaseUrl = forceBaseUrl;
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
