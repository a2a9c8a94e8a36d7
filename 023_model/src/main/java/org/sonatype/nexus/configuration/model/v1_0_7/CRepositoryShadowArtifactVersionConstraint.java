/*
 * Holds a groupId, artifactId and version triple as a mutable, serializable bean. Each getter
 * returns its field and each setter overwrites it with no validation, so all three start null
 * until set.
 */
package org.sonatype.nexus.configuration.model.v1_0_7;

import java.io.Serializable;

public class CRepositoryShadowArtifactVersionConstraint
    implements Serializable
{
    private String artifactId;

    private String groupId;

    private String version;

    /**
     * Starts as "UTF-8" for every new instance, and within this class only its getter and setter
     * touch it. setModelEncoding replaces it as given, null included.
     */
    private String modelEncoding = "UTF-8";

    public String getArtifactId()
    {
        return this.artifactId;
    }

    public void setArtifactId( String artifactId )
    {
        this.artifactId = artifactId;
    }

    public String getGroupId()
    {
        return this.groupId;
    }

    public void setGroupId( String groupId )
    {
        this.groupId = groupId;
    }

    public String getVersion()
    {
        return this.version;
    }

    public void setVersion( String version )
    {
        this.version = version;
    }

    public String getModelEncoding()
    {
        return this.modelEncoding;
    }

    public void setModelEncoding( String modelEncoding )
    {
        this.modelEncoding = modelEncoding;
    }
}
