/*
 * Holds the remote connection options exchanged as XML: a retry count, a connection timeout, a
 * query string and a user agent string.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Remote connection settings DTO, retaining XML annotations.
 *
 */
@XmlType( name = "remote-connection-settings", namespace = "" )
public class RemoteConnectionSettings
    implements Serializable
{

    /**
     * Both int fields default to 0 when their element is absent. Their setters accept any int,
     * negatives included, so range checks belong to the caller.
     */
    private int retrievalRetryCount;

    private String queryString;

    private String userAgentString;

    /**
     * Only the number is stored; no unit is fixed or converted here.
     */
    private int connectionTimeout;

    @XmlElement(name = "retrievalRetryCount", namespace = "")
    public int getRetrievalRetryCount()
    {
        return retrievalRetryCount;
    }

    public void setRetrievalRetryCount( int retrievalRetryCount )
    {
        this.retrievalRetryCount = retrievalRetryCount;
    }

    @XmlElement(name = "queryString", namespace = "")
    public String getQueryString()
    {
        return queryString;
    }

    public void setQueryString( String queryString )
    {
        this.queryString = queryString;
    }

    @XmlElement(name = "userAgentString", namespace = "")
    public String getUserAgentString()
    {
        return userAgentString;
    }

    public void setUserAgentString( String userAgentString )
    {
        this.userAgentString = userAgentString;
    }

    @XmlElement(name = "connectionTimeout", namespace = "")
    public int getConnectionTimeout()
    {
        return connectionTimeout;
    }

    public void setConnectionTimeout( int connectionTimeout )
    {
        this.connectionTimeout = connectionTimeout;
    }
}
