/*
 * Stores a username, a password and two flags, and is nested as errorReportingSettings inside
 * ErrorReportRequestDTO. Every value is kept exactly as set, with no defaults beyond Java's own.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType( name = "error-reporting-settings", namespace = "" )
public class ErrorReportingSettings
    implements Serializable
{

    private String jiraUsername;

    /**
     * The password is stored and returned exactly as given, and its getter's annotation includes
     * it in the marshalled XML.
     */
    private String jiraPassword;

    /**
     * Both flags are primitive booleans, so settings built without calling their setters marshal
     * them as false rather than omitting them.
     */
    private boolean useGlobalProxy;

    private boolean reportErrorsAutomatically;

    @XmlElement( name = "jiraUsername", namespace = "" )
    public String getJiraUsername()
    {
        return this.jiraUsername;
    }

    public void setJiraUsername( String jiraUsername )
    {
        this.jiraUsername = jiraUsername;
    }

    @XmlElement( name = "jiraPassword", namespace = "" )
    public String getJiraPassword()
    {
        return this.jiraPassword;
    }

    public void setJiraPassword( String jiraPassword )
    {
        this.jiraPassword = jiraPassword;
    }

    @XmlElement( name = "useGlobalProxy", namespace = "" )
    public boolean getUseGlobalProxy()
    {
        return this.useGlobalProxy;
    }

    public void setUseGlobalProxy( boolean useGlobalProxy )
    {
        this.useGlobalProxy = useGlobalProxy;
    }

    @XmlElement( name = "reportErrorsAutomatically", namespace = "" )
    public boolean getReportErrorsAutomatically()
    {
        return this.reportErrorsAutomatically;
    }

    /**
     * Nothing here links this flag to useGlobalProxy or to whether credentials are set.
     */
    public void setReportErrorsAutomatically( boolean reportErrorsAutomatically )
    {
        this.reportErrorsAutomatically = reportErrorsAutomatically;
    }

}
