/*
 * Holds REST API settings as a mutable JAXB-mapped bean: a base URL, a UI timeout and a
 * force-base-URL flag, each with a getter and setter.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Maps to the XML type rest-api-settings in no namespace.
 */
@XmlType( name = "rest-api-settings", namespace = "" )
public class RestApiSettings
    implements Serializable
{

    /** "baseUrl" */
    private String _baseUrl;

    /** "uiTimeout" */
    private int _uiTimeout;

    /** "forceBaseUrl" */
    private boolean _forceBaseUrl;

    public RestApiSettings()
    {
        super();
    }

    /**
     * JAXB reads each value through its annotated getter, under the given element name.
     */
    @XmlElement( name = "baseUrl", namespace = "" )
    public String getBaseUrl()
    {
        return this._baseUrl;
    }

    public void setBaseUrl( String baseUrl )
    {
        this._baseUrl = baseUrl;
    }

    /**
     * When never set, this int reads as 0.
     */
    @XmlElement( name = "uiTimeout", namespace = "" )
    public int getUiTimeout()
    {
        return this._uiTimeout;
    }

    public void setUiTimeout( int uiTimeout )
    {
        this._uiTimeout = uiTimeout;
    }

    /**
     * When never set, this flag reads as false.
     */
    @XmlElement( name = "forceBaseUrl", namespace = "" )
    public boolean getForceBaseUrl()
    {
        return this._forceBaseUrl;
    }

    public void setForceBaseUrl( boolean forceBaseUrl )
    {
        this._forceBaseUrl = forceBaseUrl;
    }

}
