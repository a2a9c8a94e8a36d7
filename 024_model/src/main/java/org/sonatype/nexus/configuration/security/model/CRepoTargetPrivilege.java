/*
 * Privilege model entry that adds three string references to what CPrivilege holds: a repository
 * target id, a repository id and a group id. Each is a plain get/set pair with no checks, so any
 * of them may be null. It keeps its own model encoding, which overrides the parent's accessors.
 */
package org.sonatype.nexus.configuration.security.model;

import java.io.Serializable;

public class CRepoTargetPrivilege
    extends CPrivilege
    implements Serializable
{

      //--------------/
     //- Attributes -/
    //--------------/

    private String repositoryTargetId;

    private String repositoryId;

    private String groupId;


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Get
     * 
     * @return String
     */
    public String getGroupId()
    {
        return groupId;
    }

    /**
     * Get
     * 
     * @return String
     */
    public String getRepositoryId()
    {
        return repositoryId;
    }

    /**
     * Get
     * 
     * @return String
     */
    public String getRepositoryTargetId()
    {
        return repositoryTargetId;
    }

    /**
     * Set
     * 
     * @param string
     */
    public void setGroupId( String string )
    {
        this.groupId = string;
    }

    /**
     * Set
     * 
     * @param string
     */
    public void setRepositoryId( String string )
    {
        this.repositoryId = string;
    }

    /**
     * Set
     * 
     * @param string
     */
    public void setRepositoryTargetId( String string )
    {
        this.repositoryTargetId = string;
    }

    /**
     * Starts as "UTF-8" and changes only through setModelEncoding; the overriding accessors read
     * and write this field.
     */
    private String modelEncoding = "UTF-8";

    @Override
    public void setModelEncoding( String modelEncoding )
    {
        this.modelEncoding = modelEncoding;
    }

    @Override
    public String getModelEncoding()
    {
        return this.modelEncoding;
    }

}
