/*
 * Root element feeds-list, holding a list of FeedListResource entries plus whatever NexusResponse
 * adds.
 */
package org.sonatype.nexus.rest.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType( name = "feedListResourceResponse", namespace = "" )
@XmlRootElement( name = "feeds-list", namespace = "" )
public class FeedListResourceResponse
    extends NexusResponse
{

    private List<FeedListResource> data;

    /**
     * Entries go out as feeds-list-item elements inside the data wrapper. A null list drops data,
     * and an empty list gives an empty data element.
     */
    @XmlElement( name = "feeds-list-item", namespace = "" )
    @XmlElementWrapper( name = "data", namespace = "" )
    public List<FeedListResource> getData()
    {
        return this.data;
    }

    public void setData( List<FeedListResource> data )
    {
        this.data = data;
    }

}
