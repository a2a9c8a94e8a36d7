/*
 * Root element contentDescribe, carrying a single ContentListDescribeResource under data plus
 * whatever it inherits from NexusResponse; a null data omits that child.
 */
package org.sonatype.nexus.rest.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType( name = "contentListDescribeResourceResponse", namespace = "" )
@XmlRootElement( name = "contentDescribe", namespace = "" )
public class ContentListDescribeResourceResponse
    extends NexusResponse
{

    private ContentListDescribeResource data;

    @XmlElement( name = "data", namespace = "" )
    public ContentListDescribeResource getData()
    {
        return this.data;
    }

    public void setData( ContentListDescribeResource data )
    {
        this.data = data;
    }

}
