/*
 * Keeps connection tuning for remote calls: a timeout, a retry count, a query string and a
 * user-agent string. The accessors only read or replace fields.
 */
package org.sonatype.nexus.configuration.model.v2_5_0;

import java.io.Serializable;

public class CRemoteConnectionSettings
    implements Serializable
{
    /**
     * An int with no unit or range given here; a new instance reports 0 until set, and the same
     * holds for retrievalRetryCount.
     */
    private int connectionTimeout;

    /**
     * Returned as stored, since nothing here adds a separator or escapes it.
     */
    private String queryString;

    private int retrievalRetryCount;

    private String userAgentCustomizationString;

    private String modelEncoding = "UTF-8";

    public int getConnectionTimeout()
    {
        return this.connectionTimeout;
    }

    public void setConnectionTimeout( int connectionTimeout )
    {
        this.connectionTimeout = connectionTimeout;
    }

    public String getQueryString()
    {
        return this.queryString;
    }

    public void setQueryString( String queryString )
    {
        this.queryString = queryString;
    }

    public int getRetrievalRetryCount()
    {
        return this.retrievalRetryCount;
    }

    public void setRetrievalRetryCount( int retrievalRetryCount )
    {
        this.retrievalRetryCount = retrievalRetryCount;
    }

    public String getUserAgentCustomizationString()
    {
        return this.userAgentCustomizationString;
    }

    public void setUserAgentCustomizationString( String userAgentCustomizationString )
    {
        this.userAgentCustomizationString = userAgentCustomizationString;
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
