/*
 * Root element configs-list, holding a list of ConfigurationsListResource entries plus whatever it
 * inherits from NexusResponse.
 */
package org.sonatype.nexus.rest.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType( name = "configurationsListResourceResponse", namespace = "" )
@XmlRootElement( name = "configs-list", namespace = "" )
public class ConfigurationsListResourceResponse
    extends NexusResponse
{

    private List<ConfigurationsListResource> data;

    /**
     * Items are written as configs-list-item children inside one data wrapper. A null list drops
     * the wrapper, and an empty list writes an empty data element.
     */
    @XmlElement( name = "configs-list-item", namespace = "" )
    @XmlElementWrapper( name = "data", namespace = "" )
    public List<ConfigurationsListResource> getData()
    {
        return this.data;
    }

    public void setData( List<ConfigurationsListResource> data )
    {
        this.data = data;
    }

}
