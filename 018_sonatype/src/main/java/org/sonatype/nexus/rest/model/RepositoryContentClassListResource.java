/*
 * Holds one repository content class as a JAXB-bound bean: each getter carries its XML element
 * name, and the matching setter lets unmarshalling fill the private field. Every element uses the
 * empty namespace, so it is written unqualified.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

@XmlType( name = "repository-content-class-list-resource", namespace = "" )
public class RepositoryContentClassListResource
    implements Serializable
{
    private String _contentClass;

    private String _name;

    /**
     * A primitive, so it is false until setGroupable is called and is always written out, never
     * omitted.
     */
    private boolean _groupable;

    private List<String> _compatibleTypes;

    public RepositoryContentClassListResource()
    {
        super();
    }

    @XmlElement( name = "contentClass", namespace = "" )
    public String getContentClass()
    {
        return _contentClass;
    }

    public void setContentClass( String _contentClass )
    {
        this._contentClass = _contentClass;
    }

    @XmlElement( name = "name", namespace = "" )
    public String getName()
    {
        return _name;
    }

    public void setName( String _name )
    {
        this._name = _name;
    }

    @XmlElement( name = "groupable", namespace = "" )
    public boolean getGroupable()
    {
        return _groupable;
    }

    public void setGroupable( boolean _groupable )
    {
        this._groupable = _groupable;
    }

    /**
     * The wrapper puts the whole list under one compatibleTypes element with a compatibleType
     * child per string, so two types give two children.
     */
    @XmlElement( name = "compatibleType", namespace = "" )
    @XmlElementWrapper( name = "compatibleTypes", namespace = "" )
    public List<String> getCompatibleTypes()
    {
        return _compatibleTypes;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getCompatibleTypes.
     */
    public void setCompatibleTypes( List<String> _compatibleTypes )
    {
        this._compatibleTypes = _compatibleTypes;
    }
}
