/*
 * Holds a base URL, a UI timeout and a forceBaseUrl flag as plain fields with direct getters and
 * setters.
 */
package org.sonatype.nexus.configuration.model.v2_0_0;

import java.io.Serializable;

public class CRestApiSettings
    implements Serializable
{
    private String baseUrl;

    /**
     * Starts at 0 until set; its unit is not fixed here.
     */
    private int uiTimeout;

    /**
     * Defaults to false and is stored separately from baseUrl, so it can be true while baseUrl is
     * still null.
     */
    private boolean forceBaseUrl;

    private String modelEncoding = "UTF-8";

    public String getBaseUrl()
    {
        return this.baseUrl;
    }

    public void setBaseUrl( String baseUrl )
    {
        this.baseUrl = baseUrl;
    }

    public int getUiTimeout()
    {
        return this.uiTimeout;
    }

    public void setUiTimeout( int uiTimeout )
    {
        this.uiTimeout = uiTimeout;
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
