/*
 * Wraps a list of RepositoryStatusListResource entries in a serializable NexusResponse subtype.
 * getData creates the backing ArrayList on first call, and addData and removeData reach the list
 * only through it, so a fresh object behaves as holding an empty list. loadClass and the static
 * class field serve only to build the ClassCastException message when an argument fails the type
 * test.
 */
package org.sonatype.nexus.rest.model;

/**
 * Class RepositoryStatusListResourceResponse.
 * 
 */
public class RepositoryStatusListResourceResponse extends NexusResponse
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
     * @param repositoryStatusListResource
     */
    public void addData(RepositoryStatusListResource repositoryStatusListResource)
    {
        // With the parameter already declared as this type, the instanceof test is false only for
        // null, so a null entry throws instead of being stored.
        if ( ! 
(repositoryStatusListResource instanceof org.sonatype.nexus.rest.model.RepositoryStatusListResource))
        {
            throw new ClassCastException("RepositoryStatusListResourceResponse.addData(repositoryStatusListResource) parameter must be instanceof " + (repositoryStatusListResourceClass == null ? (repositoryStatusListResourceClass = loadClass("org.sonatype.nexus.rest.model.RepositoryStatusListResource")) : repositoryStatusListResourceClass).getName());
        }

        // Appends at the end, so the order of addData calls is the order of the list.
        this.getData().add(repositoryStatusListResource);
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
     * @param repositoryStatusListResource
     */
    public void removeData(RepositoryStatusListResource repositoryStatusListResource)
    {
        if ( ! 
(repositoryStatusListResource instanceof org.sonatype.nexus.rest.model.RepositoryStatusListResource))
        {
            throw new ClassCastException("RepositoryStatusListResourceResponse.removeData(repositoryStatusListResource) parameter must be instanceof " + (repositoryStatusListResourceClass == null ? (repositoryStatusListResourceClass = loadClass("org.sonatype.nexus.rest.model.RepositoryStatusListResource")) : repositoryStatusListResourceClass).getName());
        }

        // Removes only the first element equal to the argument by equals(); nothing happens if
        // there is no match.
        this.getData().remove(repositoryStatusListResource);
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
        // The list is kept by reference; passing null resets the field so the next getData returns
        // a new empty list.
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

    static Class repositoryStatusListResourceClass;
    /**
     * Resolves a class by name, reporting a missing class as NoClassDefFoundError.
     */
    static Class loadClass(String className)
      {
          try
          {
              // Class.forName resolves the name with this class's loader and initialises the class
              // if it has not been already.
              return java.lang.Class.forName(className);
          }
          catch (ClassNotFoundException ex)
          {
              throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
          }
      }
}
