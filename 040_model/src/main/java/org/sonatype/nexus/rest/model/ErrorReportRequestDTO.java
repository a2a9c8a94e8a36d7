/*
 * Holds the content of an error report request, a title and a description, together with a boolean
 * flag and a nested ErrorReportingSettings object, all marshalled as unqualified elements.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType( name = "error-report-request-dto", namespace = "" )
public class ErrorReportRequestDTO
    implements Serializable
{

    /**
     * title and description are unchecked strings, and null ones are omitted from the XML.
     */
    private String title;

    private String description;

    /**
     * return "saveErrorReportingSettings" or not.
     */
    private boolean saveErrorReportingSettings;

    /**
     * The flag above and this settings object are independent: nothing ties the flag's value to
     * whether this field is null, and a null object leaves its element out.
     */
    private ErrorReportingSettings errorReportingSettings;

    @XmlElement( name = "title", namespace = "" )
    public String getTitle()
    {
        return this.title;
    }

    public void setTitle( String title )
    {
        this.title = title;
    }

    @XmlElement( name = "description", namespace = "" )
    public String getDescription()
    {
        return this.description;
    }

    public void setDescription( String description )
    {
        this.description = description;
    }

    /**
     * return "saveErrorReportingSettings" or not.
     */
    @XmlElement( name = "saveErrorReportingSettings", namespace = "" )
    public boolean getSaveErrorReportingSettings()
    {
        return this.saveErrorReportingSettings;
    }

    /**
     * This is a primitive boolean, so a request that never calls this setter marshals the flag as
     * false.
     */
    public void setSaveErrorReportingSettings( boolean saveErrorReportingSettings )
    {
        this.saveErrorReportingSettings = saveErrorReportingSettings;
    }

    @XmlElement( name = "errorReportingSettings", namespace = "" )
    public ErrorReportingSettings getErrorReportingSettings()
    {
        return this.errorReportingSettings;
    }

    public void setErrorReportingSettings( ErrorReportingSettings errorReportingSettings )
    {
        this.errorReportingSettings = errorReportingSettings;
    }

}
