/*
 * Records the request side of a content describe call: its URL, its path and a list of context
 * strings. It is nested in ContentListDescribeResource under request.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

@XmlType( name = "content-list-describe-request-resource", namespace = "" )
public class ContentListDescribeRequestResource
    implements Serializable
{

    private String requestUrl;

    private String requestPath;

    /**
     * Each string becomes its own requestContextItem element inside a requestContext wrapper, in
     * list order.
     */
    private List<String> requestContext;

    @XmlElement( name = "requestUrl", namespace = "" )
    public String getRequestUrl()
    {
        return this.requestUrl;
    }

    public void setRequestUrl( String requestUrl )
    {
        this.requestUrl = requestUrl;
    }

    @XmlElement( name = "requestPath", namespace = "" )
    public String getRequestPath()
    {
        return this.requestPath;
    }

    public void setRequestPath( String requestPath )
    {
        this.requestPath = requestPath;
    }

    @XmlElement( name = "requestContextItem", namespace = "" )
    @XmlElementWrapper( name = "requestContext", namespace = "" )
    public List<String> getRequestContext()
    {
        // Returns the stored list itself, not a copy, so changes a caller makes to it show up in
        // this object and in the next marshal.
        return this.requestContext;
    }

    public void setRequestContext( List<String> requestContext )
    {
        this.requestContext = requestContext;
    }

}
