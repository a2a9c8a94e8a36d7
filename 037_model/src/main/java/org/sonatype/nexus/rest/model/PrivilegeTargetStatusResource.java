/*
 * Extends PrivilegeBaseStatusResource with three repository-related string ids, covering a group,
 * a repository and a target, all null by default, and its own model encoding field set to UTF-8.
 * The accessors only store and return values; none checks that an id is non-null or refers to
 * anything.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;

public class PrivilegeTargetStatusResource extends PrivilegeBaseStatusResource
    implements Serializable
{
    /**
     * Plain strings with no rule between them: any, all or none of the three ids may be set at
     * once.
     */
    private String repositoryGroupId;

    private String repositoryId;

    private String repositoryTargetId;

    public String getRepositoryGroupId()
    {
        return repositoryGroupId;
    }

    public String getRepositoryId()
    {
        return repositoryId;
    }

    public String getRepositoryTargetId()
    {
        return repositoryTargetId;
    }

    public void setRepositoryGroupId( String repositoryGroupId )
    {
        this.repositoryGroupId = repositoryGroupId;
    }

    public void setRepositoryId( String repositoryId )
    {
        this.repositoryId = repositoryId;
    }

    public void setRepositoryTargetId( String repositoryTargetId )
    {
        this.repositoryTargetId = repositoryTargetId;
    }

    // ----------------------------------------------------------------------
    // Model properties
    // ----------------------------------------------------------------------

    private String modelEncoding = "UTF-8";

    public void setModelEncoding( String modelEncoding )
    {
        this.modelEncoding = modelEncoding;
    }

    public String getModelEncoding()
    {
        return modelEncoding;
    }

}
