/*
 * Root element content, holding a list of ContentListResource entries plus whatever NexusResponse
 * adds.
 */
package org.sonatype.nexus.rest.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType( name = "contentListResourceResponse", namespace = "" )
@XmlRootElement( name = "content", namespace = "" )
public class ContentListResourceResponse
    extends NexusResponse
{

    private List<ContentListResource> data;

    /**
     * Each entry becomes a content-item element inside the data wrapper. A null list drops data,
     * and an empty list gives an empty data element.
     */
    @XmlElement( name = "content-item", namespace = "" )
    @XmlElementWrapper( name = "data", namespace = "" )
    public List<ContentListResource> getData()
    {
        return this.data;
    }

    public void setData( List<ContentListResource> data )
    {
        this.data = data;
    }

}
