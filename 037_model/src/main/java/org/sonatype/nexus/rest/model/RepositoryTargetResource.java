package org.sonatype.nexus.rest.model;

/**
 * Class RepositoryTargetResource.
 * 
 */
public class RepositoryTargetResource
    implements java.io.Serializable
{

      //--------------------------/
     //- Instance Variables     -/
    //--------------------------/

    /**
     * Field resourceURI.
     */
    private String resourceURI;

    /**
     * Field id.
     */
    private String id;

    /**
     * Field name.
     */
    private String name;

    /**
     * Field contentClass.
     */
    private String contentClass;

    /**
     * Field patterns.
     */
    private java.util.List patterns;

    /**
     * Field modelEncoding.
     */
    private String modelEncoding = "UTF-8";


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addPattern
     * 
     * 
     * 
     * @param string
     */
    public void addPattern(String string)
    {
        // String is final and the parameter is already a String, so only null fails here. A null
        // pattern raises ClassCastException instead of being stored.
        if ( ! 
(string instanceof java.lang.String))
        {
            // The class name is resolved through the static cache the first time a null is
            // rejected.
            throw new ClassCastException("RepositoryTargetResource.addPatterns(string) parameter must be instanceof " + (stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass).getName());
        }

        // Patterns go into the lazily created list. The same pattern may appear several times.
        this.getPatterns().add(string);
    }

    /**
     * Method getContentClass
     * 
     * 
     * 
     * @return String
     */
    public String getContentClass()
    {
        return this.contentClass;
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
     * Method getPatterns
     * 
     * 
     * 
     * @return List
     */
    public java.util.List getPatterns()
    {
        // Never returns null: an unset or nulled list becomes an empty ArrayList. The stored list
        // is returned, so callers can change it directly.
        if (patterns == null)
        {
            patterns = new java.util.ArrayList();
        }

        return this.patterns;
    }

    /**
     * Method getResourceURI
     * 
     * 
     * 
     * @return String
     */
    public String getResourceURI()
    {
        return this.resourceURI;
    }

    /**
     * Method removePattern
     * 
     * 
     * 
     * @param string
     */
    public void removePattern(String string)
    {
        if ( ! 
(string instanceof java.lang.String))
        {
            throw new ClassCastException("RepositoryTargetResource.removePatterns(string) parameter must be instanceof " + (stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass).getName());
        }

        // String equality compares content, so removePattern("a") drops the first "a" present. If
        // the pattern is absent, nothing changes.
        this.getPatterns().remove(string);
    }

    /**
     * Method setContentClass
     * 
     * 
     * 
     * @param contentClass
     */
    public void setContentClass(String contentClass)
    {
        this.contentClass = contentClass;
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
     * Method setPatterns
     * 
     * 
     * 
     * @param patterns
     */
    public void setPatterns(java.util.List patterns)
    {
        // The caller's list is kept as is, not copied. Null is replaced by an empty list on the
        // next getPatterns call.
        this.patterns = patterns;
    }

    /**
     * Method setResourceURI
     * 
     * 
     * 
     * @param resourceURI
     */
    public void setResourceURI(String resourceURI)
    {
        this.resourceURI = resourceURI;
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
     * Shared static cache. It remains null until a null pattern is first rejected.
     */
    static Class stringClass;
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
              throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
          }
      }
}
