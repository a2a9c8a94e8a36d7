/*
 * Carries the identifying string properties of one artifact, such as group id, version and
 * classifier, together with the ids of where it was found and a resource URI. Every property is
 * null until its setter runs. No setter validates or normalizes its value, and the class has no
 * logic beyond storing and returning what it is given. A model encoding property starts as UTF-8.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;

public class NexusArtifact
    implements Serializable
{
    private String artifactId;

    private String classifier;

    private String contextId;

    private String groupId;

    private String packaging;

    private String repoId;

    /**
     * Kept as a plain String, so no URI syntax is checked when it is set.
     */
    private String resourceURI;

    private String version;

    public String getArtifactId()
    {
        return artifactId;
    }

    public String getClassifier()
    {
        return classifier;
    }

    public String getContextId()
    {
        return contextId;
    }

    public String getGroupId()
    {
        return groupId;
    }

    public String getPackaging()
    {
        return packaging;
    }

    public String getRepoId()
    {
        return repoId;
    }

    public String getResourceURI()
    {
        return resourceURI;
    }

    public String getVersion()
    {
        return version;
    }

    public void setArtifactId( String artifactId )
    {
        this.artifactId = artifactId;
    }

    public void setClassifier( String classifier )
    {
        this.classifier = classifier;
    }

    public void setContextId( String contextId )
    {
        this.contextId = contextId;
    }

    public void setGroupId( String groupId )
    {
        this.groupId = groupId;
    }

    public void setPackaging( String packaging )
    {
        this.packaging = packaging;
    }

    public void setRepoId( String repoId )
    {
        this.repoId = repoId;
    }

    public void setResourceURI( String resourceURI )
    {
        this.resourceURI = resourceURI;
    }

    public void setVersion( String version )
    {
        this.version = version;
    }

    // ----------------------------------------------------------------------
    // Model properties
    // ----------------------------------------------------------------------

    private String modelEncoding = "UTF-8";

    /**
     * Accepts any string, including null; the UTF-8 default only holds until this is called.
     */
    public void setModelEncoding( String modelEncoding )
    {
        this.modelEncoding = modelEncoding;
    }

    public String getModelEncoding()
    {
        return modelEncoding;
    }

}
