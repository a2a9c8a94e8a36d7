/*
 * Holds connection options as plain values: a timeout and a retry count that both start at 0, and
 * a query string and a user agent string that start as null. The setters accept any int or string,
 * including negatives and null, and apply no limits.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;

public class RemoteConnectionSettings
    implements Serializable
{
    /**
     * No unit is fixed here; 0 is only the initial value and stays until setConnectionTimeout is
     * called.
     */
    private int connectionTimeout = 0;

    private int retrievalRetryCount = 0;

    /**
     * Null until set; it is stored as given, with no encoding or leading-character handling.
     */
    private String queryString;

    private String userAgentString;

    public int getConnectionTimeout()
    {
        return connectionTimeout;
    }

    public String getQueryString()
    {
        return queryString;
    }
    
    public int getRetrievalRetryCount()
    {
        return retrievalRetryCount;
    }

    public String getUserAgentString()
    {
        return userAgentString;
    }

    public void setConnectionTimeout( int connectionTimeout )
    {
        this.connectionTimeout = connectionTimeout;
    }

    public void setQueryString( String queryString )
    {
        this.queryString = queryString;
    }

    public void setRetrievalRetryCount( int retrievalRetryCount )
    {
        this.retrievalRetryCount = retrievalRetryCount;
    }

    public void setUserAgentString( String userAgentString )
    {
        this.userAgentString = userAgentString;
    }

    // ----------------------------------------------------------------------
    // Model properties
    // ----------------------------------------------------------------------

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
