/*
 * Serializable NexusResponse subtype holding a list of RoleResource entries. getData creates the
 * list on first call, and addData and removeData both act on the list it returns, so no caller
 * sees null. Rejected arguments produce a ClassCastException whose message names the RoleResource
 * class, resolved once through loadClass.
 */
package org.sonatype.nexus.rest.model;

/**
 * Class RoleListResourceResponse.
 * 
 */
public class RoleListResourceResponse extends NexusResponse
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
     * @param roleResource
     */
    public void addData(RoleResource roleResource)
    {
        // The parameter is declared as RoleResource, so only a null argument fails this test and
        // is refused.
        if ( ! 
(roleResource instanceof org.sonatype.nexus.rest.model.RoleResource))
        {
            throw new ClassCastException("RoleListResourceResponse.addData(roleResource) parameter must be instanceof " + (roleResourceClass == null ? (roleResourceClass = loadClass("org.sonatype.nexus.rest.model.RoleResource")) : roleResourceClass).getName());
        }

        // Appends at the end of the list, keeping the order of calls.
        this.getData().add(roleResource);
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
     * @param roleResource
     */
    public void removeData(RoleResource roleResource)
    {
        if ( ! 
(roleResource instanceof org.sonatype.nexus.rest.model.RoleResource))
        {
            throw new ClassCastException("RoleListResourceResponse.removeData(roleResource) parameter must be instanceof " + (roleResourceClass == null ? (roleResourceClass = loadClass("org.sonatype.nexus.rest.model.RoleResource")) : roleResourceClass).getName());
        }

        // Removes the first element equal to the argument by equals(); if none matches the list is
        // unchanged.
        this.getData().remove(roleResource);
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
        // Stores the list as given, without copying; null here makes the next getData start a new
        // empty list.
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

    static Class roleResourceClass;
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
              // Turns the checked ClassNotFoundException into a NoClassDefFoundError carrying it
              // as the cause; the cast is needed because initCause returns Throwable.
              throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
          }
      }
}
