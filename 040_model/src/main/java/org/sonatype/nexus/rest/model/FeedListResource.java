/*
 * Describes one feed in a list as a name and a resource URI, marshalled as the feed-list-resource
 * type; FeedListResourceResponse collects these.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType( name = "feed-list-resource", namespace = "" )
public class FeedListResource
    implements Serializable
{

    /**
     * Both strings are stored as given, and a null one leaves its element out.
     */
    private String resourceURI;

    private String name;

    @XmlElement( name = "resourceURI", namespace = "" )
    public String getResourceURI()
    {
        return this.resourceURI;
    }

    public void setResourceURI( String resourceURI )
    {
        this.resourceURI = resourceURI;
    }

    @XmlElement( name = "name", namespace = "" )
    public String getName()
    {
        return this.name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

}
