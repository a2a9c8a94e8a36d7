/*
 * Describes a scheduled service as an id, a name, an enabled flag, a typeId, a schedule string and
 * a list of ScheduledServicePropertyResource entries, and is serializable. The flag starts as
 * false and the strings as null; setters store values without checks. The properties list is
 * created lazily in getProperties, which addProperty and removeProperty both use, so it is never
 * null when reached through them. The static class field and loadClass only supply the type name
 * for the ClassCastException message.
 */
package org.sonatype.nexus.rest.model;

/**
 * Class ScheduledServiceBaseResource.
 * 
 */
public class ScheduledServiceBaseResource
    implements java.io.Serializable
{

      //--------------------------/
     //- Instance Variables     -/
    //--------------------------/

    /**
     * Field id.
     */
    private String id;

    /**
     * Field name.
     */
    private String name;

    /**
     * Field enabled.
     */
    private boolean enabled = false;

    /**
     * Field typeId.
     */
    private String typeId;

    /**
     * Field schedule.
     */
    private String schedule;

    /**
     * Field properties.
     */
    private java.util.List properties;

    /**
     * Field modelEncoding.
     */
    private String modelEncoding = "UTF-8";


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addProperty
     * 
     * 
     * 
     * @param scheduledServicePropertyResource
     */
    public void addProperty(ScheduledServicePropertyResource scheduledServicePropertyResource)
    {
        // Because the parameter is already a ScheduledServicePropertyResource, this test is false
        // only for null, so a null property throws ClassCastException instead of being stored.
        if ( ! 
(scheduledServicePropertyResource instanceof org.sonatype.nexus.rest.model.ScheduledServicePropertyResource))
        {
            // The Class is resolved through loadClass on the first rejected call and reused from
            // scheduledServicePropertyResourceClass after that.
            throw new ClassCastException("ScheduledServiceBaseResource.addProperties(scheduledServicePropertyResource) parameter must be instanceof " + (scheduledServicePropertyResourceClass == null ? (scheduledServicePropertyResourceClass = loadClass("org.sonatype.nexus.rest.model.ScheduledServicePropertyResource")) : scheduledServicePropertyResourceClass).getName());
        }

        // Adds at the end of the list; when the list came from getProperties it is an ArrayList,
        // so duplicates are kept.
        this.getProperties().add(scheduledServicePropertyResource);
    }

    /**
     * Method getId
     * 
     * 
     * 
     * @return String
     */
    public String getId()
    {
        return this.id;
    }

    /**
     * Method getName
     * 
     * 
     * 
     * @return String
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * Method getProperties
     * 
     * 
     * 
     * @return List
     */
    public java.util.List getProperties()
    {
        // A null field, whether never set or cleared by setProperties(null), becomes a new empty
        // ArrayList here, and the same instance is returned on later calls.
        if (properties == null)
        {
            properties = new java.util.ArrayList();
        }

        return this.properties;
    }

    /**
     * Method getSchedule
     * 
     * 
     * 
     * @return String
     */
    public String getSchedule()
    {
        return this.schedule;
    }

    /**
     * Method getTypeId
     * 
     * 
     * 
     * @return String
     */
    public String getTypeId()
    {
        return this.typeId;
    }

    /**
     * Method isEnabled
     * 
     * 
     * 
     * @return boolean
     */
    public boolean isEnabled()
    {
        // Returns false until setEnabled(true) is called, as the field is initialised to false.
        return this.enabled;
    }

    /**
     * Method removeProperty
     * 
     * 
     * 
     * @param scheduledServicePropertyResource
     */
    public void removeProperty(ScheduledServicePropertyResource scheduledServicePropertyResource)
    {
        if ( ! 
(scheduledServicePropertyResource instanceof org.sonatype.nexus.rest.model.ScheduledServicePropertyResource))
        {
            throw new ClassCastException("ScheduledServiceBaseResource.removeProperties(scheduledServicePropertyResource) parameter must be instanceof " + (scheduledServicePropertyResourceClass == null ? (scheduledServicePropertyResourceClass = loadClass("org.sonatype.nexus.rest.model.ScheduledServicePropertyResource")) : scheduledServicePropertyResourceClass).getName());
        }

        // Takes out only the first element equal to the argument; when there is none the list
        // stays as it was and nothing is thrown.
        this.getProperties().remove(scheduledServicePropertyResource);
    }

    /**
     * Method setEnabled
     * 
     * 
     * 
     * @param enabled
     */
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    /**
     * Method setId
     * 
     * 
     * 
     * @param id
     */
    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * Method setName
     * 
     * 
     * 
     * @param name
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Method setProperties
     * 
     * 
     * 
     * @param properties
     */
    public void setProperties(java.util.List properties)
    {
        // The list is kept by reference, so addProperty and removeProperty then change the
        // caller's list directly.
        this.properties = properties;
    }

    /**
     * Method setSchedule
     * 
     * 
     * 
     * @param schedule
     */
    public void setSchedule(String schedule)
    {
        this.schedule = schedule;
    }

    /**
     * Method setTypeId
     * 
     * 
     * 
     * @param typeId
     */
    public void setTypeId(String typeId)
    {
        this.typeId = typeId;
    }

    /**
     * Method setModelEncoding
     * 
     * 
     * 
     * @param modelEncoding
     */
    public void setModelEncoding(String modelEncoding)
    {
        this.modelEncoding = modelEncoding;
    }

    /**
     * Method getModelEncoding
     * 
     * 
     * 
     * @return String
     */
    public String getModelEncoding()
    {
        return this.modelEncoding;
    }

    /**
     * Static cache for the Class shown in the error messages, shared by all instances and null
     * until first needed.
     */
    static Class scheduledServicePropertyResourceClass;
    /**
     * Resolves a class by name, reporting a missing class as NoClassDefFoundError.
     */
    static Class loadClass(String className)
      {
          try
          {
              return java.lang.Class.forName(className);
          }
          catch (ClassNotFoundException ex)
          {
              // Reports a missing class as NoClassDefFoundError with the ClassNotFoundException as
              // cause; the cast is needed since initCause returns Throwable.
              throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
          }
      }
}
