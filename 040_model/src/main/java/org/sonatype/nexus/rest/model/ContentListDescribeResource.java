/*
 * Groups one describe result: a request URL, a processing time, and the nested request and
 * response resources. ContentListDescribeResourceResponse wraps it as data.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType( name = "content-list-describe-resource", namespace = "" )
public class ContentListDescribeResource
    implements Serializable
{

    /**
     * Held apart from request.requestUrl; nothing here copies one into the other, so the two may
     * differ or one may be null.
     */
    private String requestUrl;

    /**
     * This is a primitive long, so an unset value marshals as 0 instead of being omitted.
     */
    private long processingTimeMillis;

    /**
     * Either nested object may be null, in which case its element and all of its children are left
     * out.
     */
    private ContentListDescribeRequestResource request;

    private ContentListDescribeResponseResource response;

    @XmlElement( name = "requestUrl", namespace = "" )
    public String getRequestUrl()
    {
        return this.requestUrl;
    }

    public void setRequestUrl( String requestUrl )
    {
        this.requestUrl = requestUrl;
    }

    @XmlElement( name = "processingTimeMillis", namespace = "" )
    public long getProcessingTimeMillis()
    {
        return this.processingTimeMillis;
    }

    public void setProcessingTimeMillis( long processingTimeMillis )
    {
        this.processingTimeMillis = processingTimeMillis;
    }

    @XmlElement( name = "request", namespace = "" )
    public ContentListDescribeRequestResource getRequest()
    {
        return this.request;
    }

    public void setRequest( ContentListDescribeRequestResource request )
    {
        this.request = request;
    }

    @XmlElement( name = "response", namespace = "" )
    public ContentListDescribeResponseResource getResponse()
    {
        return this.response;
    }

    public void setResponse( ContentListDescribeResponseResource response )
    {
        this.response = response;
    }

}
