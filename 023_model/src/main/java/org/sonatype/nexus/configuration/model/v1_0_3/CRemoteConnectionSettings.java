/*
 * Holds settings for connections to remote servers as plain fields with defaults: a timeout, a
 * retry count, an extra query string and a user agent string. Setters store values without range
 * or null checks.
 */
package org.sonatype.nexus.configuration.model.v1_0_3;

import java.io.Serializable;

public class CRemoteConnectionSettings implements Serializable {

	/**
	 * No unit is fixed here; the default is 10000, and any int, including zero or a negative
	 * value, is accepted.
	 */
	private int connectionTimeout = 10000;

	/**
	 * Defaults to 3, and no bound is enforced by the setter.
	 */
	private int retrievalRetryCount = 3;

	/**
	 * Starts as an empty string, not null, though setQueryString can still store null.
	 */
	private String queryString = "";

	private String userAgentString = "Nexus/1.0";

	//------------------------------------------------

	public int getConnectionTimeout() {
		return this.connectionTimeout;
	}

	//------------------------------------------------

	public String getQueryString() {
		return this.queryString;
	}

	//------------------------------------------------

	public int getRetrievalRetryCount() {
		return this.retrievalRetryCount;
	}

	//------------------------------------------------

	public String getUserAgentString() {
		return this.userAgentString;
	}

	//------------------------------------------------

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	//------------------------------------------------

	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}

	//------------------------------------------------

	public void setRetrievalRetryCount(int retrievalRetryCount) {
		this.retrievalRetryCount = retrievalRetryCount;
	}

	//------------------------------------------------

	public void setUserAgentString(String userAgentString) {
		this.userAgentString = userAgentString;
	}

	private String modelEncoding = "UTF-8";

    public void setModelEncoding( String modelEncoding ){
        this.modelEncoding = modelEncoding;
    }

    public String getModelEncoding(){
        return modelEncoding;
    }
}
