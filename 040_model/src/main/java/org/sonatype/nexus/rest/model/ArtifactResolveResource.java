/*
 * Holds one resolved artifact as a plain bean: its coordinates, snapshot details, file name,
 * checksum and repository path. JAXB reads and writes it through the annotated getters and the
 * plain setters. Each value sits in its own field with no checks, defaults or links between
 * fields, so a caller must set them consistently. It travels inside
 * ArtifactResolveResourceResponse under the data element.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The schema type name is fixed here, and every element uses an empty namespace, so the elements
 * are written unqualified.
 */
@XmlType( name = "artifact-resolve-resource", namespace = "" )
public class ArtifactResolveResource
    implements Serializable
{

    private String groupId;

    private String artifactId;

    private String version;

    /**
     * Stored separately from version; nothing here derives one from the other or keeps the two in
     * step.
     */
    private String baseVersion;

    private String classifier;

    private String extension;

    /**
     * This is a primitive, so an instance whose value was never set marshals as false instead of
     * leaving the element out.
     */
    private boolean snapshot;

    /**
     * A primitive long reads as 0 when unset, and the output cannot tell that apart from a real
     * zero; the same holds for snapshotTimeStamp below.
     */
    private long snapshotBuildNumber;

    private long snapshotTimeStamp;

    private String fileName;

    private String sha1;

    /**
     * repositoryPath and fileName are separate strings; nothing here checks that the path ends in
     * the file name.
     */
    private String repositoryPath;

    /**
     * Each getter carries its element name, and a null String field is left out of the XML because
     * the mapping is not nillable.
     */
    @XmlElement( name = "groupId", namespace = "" )
    public String getGroupId()
    {
        return this.groupId;
    }

    public void setGroupId( String groupId )
    {
        this.groupId = groupId;
    }

    @XmlElement( name = "artifactId", namespace = "" )
    public String getArtifactId()
    {
        return this.artifactId;
    }

    public void setArtifactId( String artifactId )
    {
        this.artifactId = artifactId;
    }

    @XmlElement( name = "version", namespace = "" )
    public String getVersion()
    {
        return this.version;
    }

    public void setVersion( String version )
    {
        this.version = version;
    }

    @XmlElement( name = "baseVersion", namespace = "" )
    public String getBaseVersion()
    {
        return this.baseVersion;
    }

    public void setBaseVersion( String baseVersion )
    {
        this.baseVersion = baseVersion;
    }

    @XmlElement( name = "classifier", namespace = "" )
    public String getClassifier()
    {
        return this.classifier;
    }

    public void setClassifier( String classifier )
    {
        this.classifier = classifier;
    }

    @XmlElement( name = "extension", namespace = "" )
    public String getExtension()
    {
        return this.extension;
    }

    public void setExtension( String extension )
    {
        this.extension = extension;
    }

    @XmlElement( name = "snapshot", namespace = "" )
    public boolean getSnapshot()
    {
        return this.snapshot;
    }

    public void setSnapshot( boolean snapshot )
    {
        this.snapshot = snapshot;
    }

    @XmlElement( name = "snapshotBuildNumber", namespace = "" )
    public long getSnapshotBuildNumber()
    {
        return this.snapshotBuildNumber;
    }

    public void setSnapshotBuildNumber( long snapshotBuildNumber )
    {
        this.snapshotBuildNumber = snapshotBuildNumber;
    }

    @XmlElement( name = "snapshotTimeStamp", namespace = "" )
    public long getSnapshotTimeStamp()
    {
        return this.snapshotTimeStamp;
    }

    public void setSnapshotTimeStamp( long snapshotTimeStamp )
    {
        this.snapshotTimeStamp = snapshotTimeStamp;
    }

    @XmlElement( name = "fileName", namespace = "" )
    public String getFileName()
    {
        return this.fileName;
    }

    public void setFileName( String fileName )
    {
        this.fileName = fileName;
    }

    @XmlElement( name = "sha1", namespace = "" )
    public String getSha1()
    {
        return this.sha1;
    }

    public void setSha1( String sha1 )
    {
        this.sha1 = sha1;
    }

    @XmlElement( name = "repositoryPath", namespace = "" )
    public String getRepositoryPath()
    {
        return this.repositoryPath;
    }

    public void setRepositoryPath( String repositoryPath )
    {
        this.repositoryPath = repositoryPath;
    }

}
