/*
 * Wraps one ArtifactResolveResource as the root element artifact-resolution, with the resource in
 * a data child. Unlike the list responses, it implements Serializable directly rather than
 * extending NexusResponse, and a null data leaves only the empty root.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType( name = "artifactResolveResourceResponse", namespace = "" )
@XmlRootElement( name = "artifact-resolution", namespace = "" )
public class ArtifactResolveResourceResponse
    implements Serializable
{

    private ArtifactResolveResource data;

    @XmlElement( name = "data", namespace = "" )
    public ArtifactResolveResource getData()
    {
        return this.data;
    }

    public void setData( ArtifactResolveResource data )
    {
        this.data = data;
    }

}
