/*
 * Describes one entry in a configuration list as a name paired with a resource URI, marshalled as
 * the configs-list-item type; both values are stored exactly as given, with no checks.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType( name = "configs-list-item", namespace = "" )
public class ConfigurationsListResource
    implements Serializable
{

    /**
     * A null value drops its element.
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
