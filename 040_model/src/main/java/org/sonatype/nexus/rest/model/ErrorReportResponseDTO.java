/*
 * Carries a single URL string back from an error report, marshalled as one unqualified element
 * that is left out when the string is null.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType( name = "error-report-response-dto", namespace = "" )
public class ErrorReportResponseDTO
    implements Serializable
{

    private String jiraUrl;

    @XmlElement( name = "jiraUrl", namespace = "" )
    public String getJiraUrl()
    {
        return this.jiraUrl;
    }

    public void setJiraUrl( String jiraUrl )
    {
        this.jiraUrl = jiraUrl;
    }

}
