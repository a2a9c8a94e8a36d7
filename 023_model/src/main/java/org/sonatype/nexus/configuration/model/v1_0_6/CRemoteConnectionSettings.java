/*
 * Serializable connection tuning values for remote access: a timeout, a retry count, a query
 * string and a user-agent string, each with a default and plain accessors.
 */
package org.sonatype.nexus.configuration.model.v1_0_6;

import java.io.Serializable;

public class CRemoteConnectionSettings
    implements Serializable
{
    /**
     * Defaults to 10000; the setter takes any int, so zero or negative values are stored without
     * complaint.
     */
    private int connectionTimeout = 10000;

    /**
     * Starts as an empty string rather than null, so getQueryString returns non-null until a
     * caller sets null.
     */
    private String queryString = "";

    /**
     * Defaults to 3, with no bounds enforced by the setter.
     */
    private int retrievalRetryCount = 3;

    private String userAgentString = "Nexus/1.0";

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

    public String getUserAgentString()
    {
        return this.userAgentString;
    }

    public void setUserAgentString( String userAgentString )
    {
        this.userAgentString = userAgentString;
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
