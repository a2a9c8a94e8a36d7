/*
 * Holds an error report request that JAXB reads and writes as XML: a title, a free-text
 * description, a nested ErrorReportingSettings object and a flag for whether those settings should
 * also be saved. Binding is declared on the getters, so each property maps to an unqualified
 * element of the same name through its getter and setter pair. No value is checked or copied on
 * the way in.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Error report request DTO, retaining XML annotations.
 *
 */
@XmlType( name = "error-report-request-dto", namespace = "" )
public class ErrorReportRequestDTO
    implements Serializable
{
    private String title;

    private ErrorReportingSettings errorReportingSettings;

    private String description;

    /**
     * Primitive with no initializer, so a request without this element unmarshals as false.
     */
    private boolean saveErrorReportingSettings;

    @XmlElement(name = "title", namespace = "")
    public String getTitle()
    {
        return title;
    }

    public void setTitle( String title )
    {
        this.title = title;
    }

    @XmlElement(name = "errorReportingSettings", namespace = "")
    public ErrorReportingSettings getErrorReportingSettings()
    {
        return errorReportingSettings;
    }

    public void setErrorReportingSettings( ErrorReportingSettings errorReportingSettings )
    {
        this.errorReportingSettings = errorReportingSettings;
    }

    @XmlElement(name = "description", namespace = "")
    public String getDescription()
    {
        return description;
    }

    public void setDescription( String description )
    {
        this.description = description;
    }

    @XmlElement(name = "saveErrorReportingSettings", namespace = "")
    public boolean getSaveErrorReportingSettings()
    {
        return saveErrorReportingSettings;
    }

    public void setSaveErrorReportingSettings( boolean saveErrorReportingSettings )
    {
        this.saveErrorReportingSettings = saveErrorReportingSettings;
    }
}
