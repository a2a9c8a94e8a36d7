/*
 * Carries the status of one repository as plain strings (id, repoType, format, localStatus,
 * remoteStatus, proxyMode) together with a list of RepositoryDependentStatusResource entries, and
 * is serializable. Each setter stores its value without checking it, so any string or null is
 * kept. The dependentRepos list is created on demand by getDependentRepos, and addDependentRepo
 * and removeDependentRepo both work through that getter. The static class field and loadClass only
 * supply the type name for the ClassCastException message.
 */
package org.sonatype.nexus.rest.model;

/**
 * Class RepositoryStatusResource.
 * 
 */
public class RepositoryStatusResource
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
     * Field repoType.
     */
    private String repoType;

    /**
     * Field format.
     */
    private String format;

    /**
     * Field localStatus.
     */
    private String localStatus;

    /**
     * Field remoteStatus.
     */
    private String remoteStatus;

    /**
     * Field proxyMode.
     */
    private String proxyMode;

    /**
     * Field dependentRepos.
     */
    private java.util.List dependentRepos;

    /**
     * Field modelEncoding.
     */
    private String modelEncoding = "UTF-8";


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addDependentRepo
     * 
     * 
     * 
     * @param repositoryDependentStatusResource
     */
    public void addDependentRepo(RepositoryDependentStatusResource repositoryDependentStatusResource)
    {
        // The argument is already declared as RepositoryDependentStatusResource, so this test
        // rejects only null, throwing ClassCastException rather than adding a null element.
        if ( ! 
(repositoryDependentStatusResource instanceof org.sonatype.nexus.rest.model.RepositoryDependentStatusResource))
        {
            // loadClass runs only the first time a message is needed; the result is kept in
            // repositoryDependentStatusResourceClass for later calls.
            throw new ClassCastException("RepositoryStatusResource.addDependentRepos(repositoryDependentStatusResource) parameter must be instanceof " + (repositoryDependentStatusResourceClass == null ? (repositoryDependentStatusResourceClass = loadClass("org.sonatype.nexus.rest.model.RepositoryDependentStatusResource")) : repositoryDependentStatusResourceClass).getName());
        }

        // Going through getDependentRepos guarantees a list exists even if none was set or
        // setDependentRepos was given null.
        this.getDependentRepos().add(repositoryDependentStatusResource);
    }

    /**
     * Method getDependentRepos
     * 
     * 
     * 
     * @return List
     */
    public java.util.List getDependentRepos()
    {
        // Lazy creation means a freshly built object reports an empty list, not null, and the same
        // list instance is returned across calls until setDependentRepos replaces it.
        if (dependentRepos == null)
        {
            dependentRepos = new java.util.ArrayList();
        }

        return this.dependentRepos;
    }

    /**
     * Method getFormat
     * 
     * 
     * 
     * @return String
     */
    public String getFormat()
    {
        return this.format;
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
     * Method getLocalStatus
     * 
     * 
     * 
     * @return String
     */
    public String getLocalStatus()
    {
        return this.localStatus;
    }

    /**
     * Method getProxyMode
     * 
     * 
     * 
     * @return String
     */
    public String getProxyMode()
    {
        return this.proxyMode;
    }

    /**
     * Method getRemoteStatus
     * 
     * 
     * 
     * @return String
     */
    public String getRemoteStatus()
    {
        return this.remoteStatus;
    }

    /**
     * Method getRepoType
     * 
     * 
     * 
     * @return String
     */
    public String getRepoType()
    {
        return this.repoType;
    }

    /**
     * Method removeDependentRepo
     * 
     * 
     * 
     * @param repositoryDependentStatusResource
     */
    public void removeDependentRepo(RepositoryDependentStatusResource repositoryDependentStatusResource)
    {
        if ( ! 
(repositoryDependentStatusResource instanceof org.sonatype.nexus.rest.model.RepositoryDependentStatusResource))
        {
            throw new ClassCastException("RepositoryStatusResource.removeDependentRepos(repositoryDependentStatusResource) parameter must be instanceof " + (repositoryDependentStatusResourceClass == null ? (repositoryDependentStatusResourceClass = loadClass("org.sonatype.nexus.rest.model.RepositoryDependentStatusResource")) : repositoryDependentStatusResourceClass).getName());
        }

        // List.remove(Object) removes the first element that equals() the argument and leaves the
        // list unchanged when none does.
        this.getDependentRepos().remove(repositoryDependentStatusResource);
    }

    /**
     * Method setDependentRepos
     * 
     * 
     * 
     * @param dependentRepos
     */
    public void setDependentRepos(java.util.List dependentRepos)
    {
        // The caller's list is stored as is, not copied, so later add and remove calls modify it
        // directly.
        this.dependentRepos = dependentRepos;
    }

    /**
     * Method setFormat
     * 
     * 
     * 
     * @param format
     */
    public void setFormat(String format)
    {
        this.format = format;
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
     * Method setLocalStatus
     * 
     * 
     * 
     * @param localStatus
     */
    public void setLocalStatus(String localStatus)
    {
        this.localStatus = localStatus;
    }

    /**
     * Method setProxyMode
     * 
     * 
     * 
     * @param proxyMode
     */
    public void setProxyMode(String proxyMode)
    {
        this.proxyMode = proxyMode;
    }

    /**
     * Method setRemoteStatus
     * 
     * 
     * 
     * @param remoteStatus
     */
    public void setRemoteStatus(String remoteStatus)
    {
        this.remoteStatus = remoteStatus;
    }

    /**
     * Method setRepoType
     * 
     * 
     * 
     * @param repoType
     */
    public void setRepoType(String repoType)
    {
        this.repoType = repoType;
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
        // modelEncoding starts as UTF-8 and is only read back here; nothing in this class changes
        // it apart from setModelEncoding.
        return this.modelEncoding;
    }

    /**
     * Static cache shared by all instances, holding the Class used in the error messages; it stays
     * null until a null argument is first rejected.
     */
    static Class repositoryDependentStatusResourceClass;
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
              // A missing class is reported as an Error rather than a checked exception, with the
              // ClassNotFoundException kept as its cause; the cast is needed because initCause
              // returns Throwable.
              throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
          }
      }
}
