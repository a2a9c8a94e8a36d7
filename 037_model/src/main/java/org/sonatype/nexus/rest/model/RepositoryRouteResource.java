/*
 * Describes one repository route: an id, a groupId, a ruleType string, a pattern string and an
 * ordered list of RepositoryRouteMemberRepository entries, plus a modelEncoding that defaults to
 * UTF-8. The three public constants give the rule-type values "exclusive", "inclusive" and
 * "blocking", but setRuleType stores whatever string it receives. The repositories list is built
 * lazily by getRepositories, which addRepository and removeRepository both call, so it is never
 * null when reached through the getter.
 */
package org.sonatype.nexus.rest.model;

/**
 * Class RepositoryRouteResource.
 * 
 */
public class RepositoryRouteResource
    implements java.io.Serializable
{

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field EXCLUSION_RULE_TYPE.
     */
    public static final String EXCLUSION_RULE_TYPE = "exclusive";

    /**
     * Field INCLUSION_RULE_TYPE.
     */
    public static final String INCLUSION_RULE_TYPE = "inclusive";

    /**
     * Field BLOCKING_RULE_TYPE.
     */
    public static final String BLOCKING_RULE_TYPE = "blocking";


      //--------------------------/
     //- Instance Variables     -/
    //--------------------------/

    /**
     * Field id.
     */
    private String id;

    /**
     * Field groupId.
     */
    private String groupId;

    /**
     * Field ruleType.
     */
    private String ruleType;

    /**
     * Field pattern.
     */
    private String pattern;

    /**
     * Field repositories.
     */
    private java.util.List repositories;

    /**
     * Field modelEncoding.
     */
    private String modelEncoding = "UTF-8";


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addRepository
     * 
     * 
     * 
     * @param repositoryRouteMemberRepository
     */
    public void addRepository(RepositoryRouteMemberRepository repositoryRouteMemberRepository)
    {
        // Because the parameter type already matches, only a null argument fails this check, so
        // null is refused with a ClassCastException.
        if ( ! 
(repositoryRouteMemberRepository instanceof org.sonatype.nexus.rest.model.RepositoryRouteMemberRepository))
        {
            // The expected Class is looked up through loadClass on the first failure and cached in
            // repositoryRouteMemberRepositoryClass for later messages.
            throw new ClassCastException("RepositoryRouteResource.addRepositories(repositoryRouteMemberRepository) parameter must be instanceof " + (repositoryRouteMemberRepositoryClass == null ? (repositoryRouteMemberRepositoryClass = loadClass("org.sonatype.nexus.rest.model.RepositoryRouteMemberRepository")) : repositoryRouteMemberRepositoryClass).getName());
        }

        // Adds to the end, so entries keep the order they were added in; when the list was built
        // by getRepositories it is an ArrayList, which keeps duplicates.
        this.getRepositories().add(repositoryRouteMemberRepository);
    }

    /**
     * Method getGroupId
     * 
     * 
     * 
     * @return String
     */
    public String getGroupId()
    {
        return this.groupId;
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
     * Method getPattern
     * 
     * 
     * 
     * @return String
     */
    public String getPattern()
    {
        return this.pattern;
    }

    /**
     * Method getRepositories
     * 
     * 
     * 
     * @return List
     */
    public java.util.List getRepositories()
    {
        // Creates the list only on first access; a null set through setRepositories is replaced by
        // a new empty list here.
        if (repositories == null)
        {
            repositories = new java.util.ArrayList();
        }

        return this.repositories;
    }

    /**
     * Method getRuleType
     * 
     * 
     * 
     * @return String
     */
    public String getRuleType()
    {
        return this.ruleType;
    }

    /**
     * Method removeRepository
     * 
     * 
     * 
     * @param repositoryRouteMemberRepository
     */
    public void removeRepository(RepositoryRouteMemberRepository repositoryRouteMemberRepository)
    {
        if ( ! 
(repositoryRouteMemberRepository instanceof org.sonatype.nexus.rest.model.RepositoryRouteMemberRepository))
        {
            throw new ClassCastException("RepositoryRouteResource.removeRepositories(repositoryRouteMemberRepository) parameter must be instanceof " + (repositoryRouteMemberRepositoryClass == null ? (repositoryRouteMemberRepositoryClass = loadClass("org.sonatype.nexus.rest.model.RepositoryRouteMemberRepository")) : repositoryRouteMemberRepositoryClass).getName());
        }

        // Only the first element equal to the argument is removed; a missing element leaves the
        // list as it was.
        this.getRepositories().remove(repositoryRouteMemberRepository);
    }

    /**
     * Method setGroupId
     * 
     * 
     * 
     * @param groupId
     */
    public void setGroupId(String groupId)
    {
        this.groupId = groupId;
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
     * Method setPattern
     * 
     * 
     * 
     * @param pattern
     */
    public void setPattern(String pattern)
    {
        this.pattern = pattern;
    }

    /**
     * Method setRepositories
     * 
     * 
     * 
     * @param repositories
     */
    public void setRepositories(java.util.List repositories)
    {
        // Stores the given list by reference, so later addRepository and removeRepository calls
        // change the caller's list.
        this.repositories = repositories;
    }

    /**
     * Method setRuleType
     * 
     * 
     * 
     * @param ruleType
     */
    public void setRuleType(String ruleType)
    {
        // No check against the rule-type constants is made here; any string, including null, is
        // kept.
        this.ruleType = ruleType;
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
        // The encoding is only stored and returned by this class.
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
     * Cache for the Class object named in the ClassCastException message; null until the first
     * rejected argument.
     */
    static Class repositoryRouteMemberRepositoryClass;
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
              // initCause returns Throwable, so the cast restores the NoClassDefFoundError type;
              // the original ClassNotFoundException stays attached as the cause.
              throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
          }
      }
}
