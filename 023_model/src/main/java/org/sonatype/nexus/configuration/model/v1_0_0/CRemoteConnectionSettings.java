package org.sonatype.nexus.configuration.model.v1_0_0;

import java.io.Serializable;

/**
 * Connection options for remote requests. Configuration holds one global instance and
 * CRemoteStorage holds one per repository.
 */
public class CRemoteConnectionSettings
    implements Serializable
{

    private int connectionTimeout = 10000;

    /**
     * Defaults to 3 retries. Nothing prevents zero or negative counts.
     */
    private int retrievalRetryCount = 3;

    /**
     * queryString and userAgentString start null, meaning none is set.
     */
    private String queryString;

    private String userAgentString;

    public int getConnectionTimeout()
    {
        return this.connectionTimeout;
    }  //-- int getConnectionTimeout()

    public String getQueryString()
    {
        return this.queryString;
    }  //-- String getQueryString()

    public int getRetrievalRetryCount()
    {
        return this.retrievalRetryCount;
    }  //-- int getRetrievalRetryCount()

    public String getUserAgentString()
    {
        return this.userAgentString;
    }  //-- String getUserAgentString()

    public void setConnectionTimeout( int connectionTimeout )
    {
        // No range check is made; the value is stored exactly as passed.
        this.connectionTimeout = connectionTimeout;
    }  //-- void setConnectionTimeout( int )

    /**
     * Query string applied to each and every request.
     * 
     * 
     * @param queryString
     */
    public void setQueryString( String queryString )
    {
        this.queryString = queryString;
    }  //-- void setQueryString( String )

    /**
     * Set the number of retries of failed remote retrievals.
     * 
     * 
     * @param retrievalRetryCount
     */
    public void setRetrievalRetryCount( int retrievalRetryCount )
    {
        this.retrievalRetryCount = retrievalRetryCount;
    }  //-- void setRetrievalRetryCount( int )

    /**
     * UserAgentString used for each and every request.
     * 
     * 
     * @param userAgentString
     */
    public void setUserAgentString( String userAgentString )
    {
        this.userAgentString = userAgentString;
    }  //-- void setUserAgentString( String )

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
