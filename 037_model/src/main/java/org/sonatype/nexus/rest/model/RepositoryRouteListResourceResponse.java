/*
 * Holds a list of RepositoryRouteListResource entries in a response object that extends
 * NexusResponse and can be serialized. The list is created lazily: getData builds an empty
 * ArrayList on first use, and addData and removeData both go through getData, so they never see a
 * null list. The static class field and loadClass serve only to name the expected type in the
 * ClassCastException message.
 */
package org.sonatype.nexus.rest.model;

/**
 * Class RepositoryRouteListResourceResponse.
 * 
 */
public class RepositoryRouteListResourceResponse extends NexusResponse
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
     * @param repositoryRouteListResource
     */
    public void addData(RepositoryRouteListResource repositoryRouteListResource)
    {
        // The parameter is already typed, so this test fails only for a null argument, which is
        // refused with a ClassCastException rather than added to the list.
        if ( ! 
(repositoryRouteListResource instanceof org.sonatype.nexus.rest.model.RepositoryRouteListResource))
        {
            // The Class object is resolved once through loadClass and kept in the static field, so
            // later failures reuse it to build the message.
            throw new ClassCastException("RepositoryRouteListResourceResponse.addData(repositoryRouteListResource) parameter must be instanceof " + (repositoryRouteListResourceClass == null ? (repositoryRouteListResourceClass = loadClass("org.sonatype.nexus.rest.model.RepositoryRouteListResource")) : repositoryRouteListResourceClass).getName());
        }

        this.getData().add(repositoryRouteListResource);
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
     * @param repositoryRouteListResource
     */
    public void removeData(RepositoryRouteListResource repositoryRouteListResource)
    {
        if ( ! 
(repositoryRouteListResource instanceof org.sonatype.nexus.rest.model.RepositoryRouteListResource))
        {
            throw new ClassCastException("RepositoryRouteListResourceResponse.removeData(repositoryRouteListResource) parameter must be instanceof " + (repositoryRouteListResourceClass == null ? (repositoryRouteListResourceClass = loadClass("org.sonatype.nexus.rest.model.RepositoryRouteListResource")) : repositoryRouteListResourceClass).getName());
        }

        // ArrayList.remove drops the first element that equals() the argument; if none matches,
        // the list is left unchanged and nothing is thrown.
        this.getData().remove(repositoryRouteListResource);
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
        // Keeps the caller's list itself, not a copy, so later addData calls change that list;
        // passing null makes the next getData start a fresh empty list.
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

    static Class repositoryRouteListResourceClass;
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
