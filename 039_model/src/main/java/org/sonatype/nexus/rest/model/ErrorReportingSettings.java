/*
 * Groups the error reporting options exchanged as XML: whether errors are reported automatically,
 * whether the global proxy is used, and a user name and password. The same type is nested both in
 * ErrorReportRequestDTO and in GlobalConfigurationResource, so a change to its elements alters
 * both documents.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Error reporting settings DTO, retaining XML annotations.
 *
 */
@XmlType( name = "error-reporting-settings", namespace = "" )
public class ErrorReportingSettings
    implements Serializable
{
    /**
     * Both flags are primitives without initializers, so an absent element reads as false.
     */
    private boolean reportErrorsAutomatically;

    private boolean useGlobalProxy;

    /**
     * Held as a plain string and returned as stored, like every other property here.
     */
    private String jiraPassword;

    private String jiraUsername;

    @XmlElement(name = "reportErrorsAutomatically", namespace = "")
    public boolean getReportErrorsAutomatically()
    {
        return reportErrorsAutomatically;
    }

    public void setReportErrorsAutomatically( boolean reportErrorsAutomatically )
    {
        this.reportErrorsAutomatically = reportErrorsAutomatically;
    }

    @XmlElement(name = "useGlobalProxy", namespace = "")
    public boolean getUseGlobalProxy()
    {
        return useGlobalProxy;
    }

    public void setUseGlobalProxy( boolean useGlobalProxy )
    {
        this.useGlobalProxy = useGlobalProxy;
    }

    @XmlElement(name = "jiraPassword", namespace = "")
    public String getJiraPassword()
    {
        return jiraPassword;
    }

    public void setJiraPassword( String jiraPassword )
    {
        this.jiraPassword = jiraPassword;
    }

    @XmlElement(name = "jiraUsername", namespace = "")
    public String getJiraUsername()
    {
        return jiraUsername;
    }

    public void setJiraUsername( String jiraUsername )
    {
        this.jiraUsername = jiraUsername;
    }
}
