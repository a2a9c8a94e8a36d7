/*
 * Describes a scheduled task as XML: id, name, type id, an alert email, a schedule string, an
 * enabled flag and a list of property resources. Nothing here parses the schedule or checks the
 * email. Setters store values as given, so the property list is shared with the caller.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

/**
 * Scheduled service DTO, retaining XML annotations.
 *
 */
@XmlType(name = "scheduled-service-base-resource", namespace = "")
public class ScheduledServiceBaseResource
    implements Serializable
{

    /**
     * Primitive, so an absent enabled element reads as false.
     */
    private boolean enabled;

    private String id;

    private String typeId;

    private String alertEmail;

    private String name;

    /**
     * Free text; nothing here interprets it or checks it against the other fields.
     */
    private String schedule;

    private List<ScheduledServicePropertyResource> properties;

    @XmlElement(name = "enabled", namespace = "")
    public boolean getEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    @XmlElement(name = "id", namespace = "")
    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    @XmlElement(name = "typeId", namespace = "")
    public String getTypeId()
    {
        return typeId;
    }

    public void setTypeId(String typeId)
    {
        this.typeId = typeId;
    }

    @XmlElement(name = "alertEmail", namespace = "")
    public String getAlertEmail()
    {
        return alertEmail;
    }

    public void setAlertEmail(String alertEmail)
    {
        this.alertEmail = alertEmail;
    }

    @XmlElement(name = "name", namespace = "")
    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    @XmlElement(name = "schedule", namespace = "")
    public String getSchedule()
    {
        return schedule;
    }

    public void setSchedule(String schedule)
    {
        this.schedule = schedule;
    }

    /**
     * Items use the hyphenated element name scheduled-task-property inside a properties wrapper,
     * one element per list entry. A null list omits the wrapper, and an empty list writes it
     * empty.
     */
    @XmlElement(name = "scheduled-task-property", namespace = "")
    @XmlElementWrapper(name = "properties", namespace = "")
    public List<ScheduledServicePropertyResource> getProperties()
    {
        return properties;
    }

    public void setProperties(List<ScheduledServicePropertyResource> properties)
    {
        this.properties = properties;
    }
}
