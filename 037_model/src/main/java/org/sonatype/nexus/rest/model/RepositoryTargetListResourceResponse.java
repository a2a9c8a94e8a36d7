/*
 * Serializable NexusResponse subtype that carries a list of RepositoryTargetListResource entries.
 * The list field starts as null and getData fills it with an empty ArrayList on first use; addData
 * and removeData both go through getData, so callers always see a list. The static class field and
 * loadClass put the expected type's name into the ClassCastException thrown for a rejected
 * argument.
 */
package org.sonatype.nexus.rest.model;

/**
 * Class RepositoryTargetListResourceResponse.
 * 
 */
public class RepositoryTargetListResourceResponse extends NexusResponse
    implements java.io.Serializable
{

      //--------------------------/
     //- Instance Variables     -/
    //--------------------------/

    /**
     * Field data.
     */
    private java.util.List data;

    /**
     * Field modelEncoding.
     */
    private String modelEncoding = "UTF-8";


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addData
     * 
     * 
     * 
     * @param repositoryTargetListResource
     */
    public void addData(RepositoryTargetListResource repositoryTargetListResource)
    {
        // Since the parameter is typed as RepositoryTargetListResource, this check fails only when
        // the argument is null, which is then refused with a ClassCastException.
        if ( ! 
(repositoryTargetListResource instanceof org.sonatype.nexus.rest.model.RepositoryTargetListResource))
        {
            throw new ClassCastException("RepositoryTargetListResourceResponse.addData(repositoryTargetListResource) parameter must be instanceof " + (repositoryTargetListResourceClass == null ? (repositoryTargetListResourceClass = loadClass("org.sonatype.nexus.rest.model.RepositoryTargetListResource")) : repositoryTargetListResourceClass).getName());
        }

        this.getData().add(repositoryTargetListResource);
    }

    /**
     * Method getData
     * 
     * 
     * 
     * @return List
     */
    public java.util.List getData()
    {
        // A null field, whether never set or cleared through setData(null), is replaced here by a
        // new empty ArrayList.
        if (data == null)
        {
            data = new java.util.ArrayList();
        }

        return this.data;
    }

    /**
     * Method removeData
     * 
     * 
     * 
     * @param repositoryTargetListResource
     */
    public void removeData(RepositoryTargetListResource repositoryTargetListResource)
    {
        if ( ! 
(repositoryTargetListResource instanceof org.sonatype.nexus.rest.model.RepositoryTargetListResource))
        {
            throw new ClassCastException("RepositoryTargetListResourceResponse.removeData(repositoryTargetListResource) parameter must be instanceof " + (repositoryTargetListResourceClass == null ? (repositoryTargetListResourceClass = loadClass("org.sonatype.nexus.rest.model.RepositoryTargetListResource")) : repositoryTargetListResourceClass).getName());
        }

        // Only the first element equal to the argument is taken out; an absent element leaves the
        // list unchanged.
        this.getData().remove(repositoryTargetListResource);
    }

    /**
     * Method setData
     * 
     * 
     * 
     * @param data
     */
    public void setData(java.util.List data)
    {
        // The list is stored by reference, so addData and removeData will change the very list
        // passed in.
        this.data = data;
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
     * Holds the Class for the error message once loadClass has resolved it; null until then.
     */
    static Class repositoryTargetListResourceClass;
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
