/*
 * Root element error-report-request, carrying one ErrorReportRequestDTO under data. Unlike the
 * list responses, it implements Serializable directly rather than extending NexusResponse.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType( name = "errorReportRequest", namespace = "" )
@XmlRootElement( name = "error-report-request", namespace = "" )
public class ErrorReportRequest
    implements Serializable
{

    private ErrorReportRequestDTO data;

    @XmlElement( name = "data", namespace = "" )
    public ErrorReportRequestDTO getData()
    {
        return this.data;
    }

    public void setData( ErrorReportRequestDTO data )
    {
        this.data = data;
    }

}
