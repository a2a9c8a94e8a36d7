/*
 * Describes the logging setup exchanged as XML: the root logger's level and appenders and the file
 * appender's pattern and location, each kept as a plain string.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Log configuration DTO, retaining XML annotations.
 *
 */
@XmlType( name = "log-config-resource", namespace = "" )
public class LogConfigResource
    implements Serializable
{

    /**
     * Stored as free text; nothing here checks it against known level names, so validation falls
     * to the code that applies it.
     */
    private String rootLoggerLevel;

    private String fileAppenderPattern;

    private String fileAppenderLocation;

    /**
     * A single string, not a list; any multiple values stay inside that one string exactly as the
     * caller wrote them.
     */
    private String rootLoggerAppenders;

    @XmlElement(name = "rootLoggerLevel", namespace = "")
    public String getRootLoggerLevel()
    {
        return rootLoggerLevel;
    }

    public void setRootLoggerLevel( String rootLoggerLevel )
    {
        this.rootLoggerLevel = rootLoggerLevel;
    }

    @XmlElement(name = "fileAppenderPattern", namespace = "")
    public String getFileAppenderPattern()
    {
        return fileAppenderPattern;
    }

    public void setFileAppenderPattern( String fileAppenderPattern )
    {
        this.fileAppenderPattern = fileAppenderPattern;
    }

    @XmlElement(name = "fileAppenderLocation", namespace = "")
    public String getFileAppenderLocation()
    {
        return fileAppenderLocation;
    }

    public void setFileAppenderLocation( String fileAppenderLocation )
    {
        this.fileAppenderLocation = fileAppenderLocation;
    }

    @XmlElement(name = "rootLoggerAppenders", namespace = "")
    public String getRootLoggerAppenders()
    {
        return rootLoggerAppenders;
    }

    public void setRootLoggerAppenders( String rootLoggerAppenders )
    {
        this.rootLoggerAppenders = rootLoggerAppenders;
    }
}
