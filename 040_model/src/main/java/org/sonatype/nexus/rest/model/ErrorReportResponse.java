/*
 * Root element error-report-response, wrapping one ErrorReportResponseDTO under data and built the
 * same way as ErrorReportRequest; a null data writes only the empty root element.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType( name = "errorReportResponse", namespace = "" )
@XmlRootElement( name = "error-report-response", namespace = "" )
public class ErrorReportResponse
    implements Serializable
{

    private ErrorReportResponseDTO data;

    @XmlElement( name = "data", namespace = "" )
    public ErrorReportResponseDTO getData()
    {
        return this.data;
    }

    public void setData( ErrorReportResponseDTO data )
    {
        this.data = data;
    }

}
