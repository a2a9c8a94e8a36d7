/*
 * Holds the status details of one scheduled service as plain fields with getters and setters, with
 * no checks and no derived values. Every field starts null except the model encoding.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;

public class ScheduledServiceResourceStatus
    implements Serializable
{

    /**
     * The created value and the run time fields are plain strings; nothing here parses or orders
     * them.
     */
    private String created;

    public String getCreated()
    {
        return this.created;
    }

    private String lastRunResult;

    public String getLastRunResult()
    {
        return this.lastRunResult;
    }

    private String lastRunTime;

    public String getLastRunTime()
    {
        return this.lastRunTime;
    }

    private String nextRunTime;

    public String getNextRunTime()
    {
        return this.nextRunTime;
    }

    /**
     * The nested resource is stored by reference, so a caller holding it can still change it after
     * setResource.
     */
    private ScheduledServiceBaseResource resource;

    public ScheduledServiceBaseResource getResource()
    {
        return this.resource;
    }

    private String resourceURI;

    public String getResourceURI()
    {
        return this.resourceURI;
    }

    /**
     * A free-form string; this class does not restrict it to any set of values.
     */
    private String status;

    public String getStatus()
    {
        return this.status;
    }

    public void setCreated( String created )
    {
        this.created = created;
    }

    public void setLastRunResult( String lastRunResult )
    {
        this.lastRunResult = lastRunResult;
    }

    public void setLastRunTime( String lastRunTime )
    {
        this.lastRunTime = lastRunTime;
    }

    public void setNextRunTime( String nextRunTime )
    {
        this.nextRunTime = nextRunTime;
    }

    public void setResource( ScheduledServiceBaseResource resource )
    {
        this.resource = resource;
    }

    public void setResourceURI( String resourceURI )
    {
        this.resourceURI = resourceURI;
    }

    public void setStatus( String status )
    {
        this.status = status;
    }
    /**
     * Defaults to UTF-8; the setter takes any string unchecked.
     */
    private String modelEncoding = "UTF-8";

    public void setModelEncoding( String modelEncoding )
    {
        this.modelEncoding = modelEncoding;
    }

    public String getModelEncoding()
    {
        return this.modelEncoding;
    }
}
