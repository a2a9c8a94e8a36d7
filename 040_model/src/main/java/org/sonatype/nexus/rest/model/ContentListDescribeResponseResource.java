/*
 * Describes the response side of a content describe call. It holds a type, a class name, a path
 * and a uid, the originating repository's id, name and main facet, and five lists of strings. JAXB
 * writes the scalar fields as plain elements and each list as a wrapper element with one child per
 * string. No field is derived from another: the class only stores what a caller sets. It is nested
 * as response inside ContentListDescribeResource.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

@XmlType( name = "content-list-describe-response-resource", namespace = "" )
public class ContentListDescribeResponseResource
    implements Serializable
{

    /**
     * responseType and responseActualClass are free strings, not checked against each other or
     * against any fixed set of values.
     */
    private String responseType;

    private String responseActualClass;

    private String responsePath;

    private String responseUid;

    /**
     * The three originating repository fields are independent, so a caller can set an id without a
     * name; each null one is simply omitted.
     */
    private String originatingRepositoryId;

    private String originatingRepositoryName;

    private String originatingRepositoryMainFacet;

    /**
     * Every list below follows the same pattern: null drops its wrapper element, an empty list
     * writes an empty wrapper, and item order is kept.
     */
    private List<String> processedRepositoriesList;

    private List<String> appliedMappings;

    private List<String> properties;

    private List<String> attributes;

    private List<String> sources;

    @XmlElement( name = "responseType", namespace = "" )
    public String getResponseType()
    {
        return this.responseType;
    }

    public void setResponseType( String responseType )
    {
        this.responseType = responseType;
    }

    @XmlElement( name = "responseActualClass", namespace = "" )
    public String getResponseActualClass()
    {
        return this.responseActualClass;
    }

    public void setResponseActualClass( String responseActualClass )
    {
        this.responseActualClass = responseActualClass;
    }

    @XmlElement( name = "responsePath", namespace = "" )
    public String getResponsePath()
    {
        return this.responsePath;
    }

    public void setResponsePath( String responsePath )
    {
        this.responsePath = responsePath;
    }

    @XmlElement( name = "responseUid", namespace = "" )
    public String getResponseUid()
    {
        return this.responseUid;
    }

    public void setResponseUid( String responseUid )
    {
        this.responseUid = responseUid;
    }

    @XmlElement( name = "originatingRepositoryId", namespace = "" )
    public String getOriginatingRepositoryId()
    {
        return this.originatingRepositoryId;
    }

    public void setOriginatingRepositoryId( String originatingRepositoryId )
    {
        this.originatingRepositoryId = originatingRepositoryId;
    }

    @XmlElement( name = "originatingRepositoryName", namespace = "" )
    public String getOriginatingRepositoryName()
    {
        return this.originatingRepositoryName;
    }

    public void setOriginatingRepositoryName( String originatingRepositoryName )
    {
        this.originatingRepositoryName = originatingRepositoryName;
    }

    @XmlElement( name = "originatingRepositoryMainFacet", namespace = "" )
    public String getOriginatingRepositoryMainFacet()
    {
        return this.originatingRepositoryMainFacet;
    }

    public void setOriginatingRepositoryMainFacet( String originatingRepositoryMainFacet )
    {
        this.originatingRepositoryMainFacet = originatingRepositoryMainFacet;
    }

    /**
     * Wrapper and item names differ per list; for example, a processedRepositoriesList of two
     * strings yields two processedRepositoriesListItem elements inside one wrapper.
     */
    @XmlElement( name = "processedRepositoriesListItem", namespace = "" )
    @XmlElementWrapper( name = "processedRepositoriesList", namespace = "" )
    public List<String> getProcessedRepositoriesList()
    {
        // Getters hand back the stored list, not a copy, so edits by a caller change this object
        // directly.
        return this.processedRepositoriesList;
    }

    public void setProcessedRepositoriesList( List<String> processedRepositoriesList )
    {
        this.processedRepositoriesList = processedRepositoriesList;
    }

    @XmlElement( name = "appliedMappingItem", namespace = "" )
    @XmlElementWrapper( name = "appliedMappings", namespace = "" )
    public List<String> getAppliedMappings()
    {
        return this.appliedMappings;
    }

    public void setAppliedMappings( List<String> appliedMappings )
    {
        this.appliedMappings = appliedMappings;
    }

    /**
     * Properties and attributes are plain strings, not key/value pairs; any structure inside each
     * string is left to whoever builds it.
     */
    @XmlElement( name = "propertyItem", namespace = "" )
    @XmlElementWrapper( name = "properties", namespace = "" )
    public List<String> getProperties()
    {
        return this.properties;
    }

    public void setProperties( List<String> properties )
    {
        this.properties = properties;
    }

    @XmlElement( name = "attributeItem", namespace = "" )
    @XmlElementWrapper( name = "attributes", namespace = "" )
    public List<String> getAttributes()
    {
        return this.attributes;
    }

    public void setAttributes( List<String> attributes )
    {
        this.attributes = attributes;
    }

    @XmlElement( name = "sourceItem", namespace = "" )
    @XmlElementWrapper( name = "sources", namespace = "" )
    public List<String> getSources()
    {
        return this.sources;
    }

    /**
     * The setter stores the reference, so later changes to the passed list are visible here.
     */
    public void setSources( List<String> sources )
    {
        this.sources = sources;
    }

}
