/*
 * Describes a repository entry whose shadowOf string names another repository, together with
 * status, exposure, startup sync and a list of artifact version constraints. It is a serializable
 * bean of getter and setter pairs with no checks. The constraint list is its only collection and
 * is created lazily. Unlike CRepository, type has no default and stays null until set, while
 * localStatus starts as inService and exposed and userManaged start true.
 */
package org.sonatype.nexus.configuration.model.v1_0_8;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CRepositoryShadow
    implements Serializable
{
    private List<CRepositoryShadowArtifactVersionConstraint> artifactVersionConstraints;

    private String id;

    private String localStatus = "inService";

    private String name;

    private String pathPrefix;

    /**
     * Plain string reference; nothing in this class verifies that it matches the id of any
     * repository in the configuration.
     */
    private String shadowOf;

    private String type;

    private boolean exposed = true;

    /**
     * Starts false, the only boolean here with no initializer.
     */
    private boolean syncAtStartup;

    private boolean userManaged = true;

    private String modelEncoding = "UTF-8";

    /**
     * Lazily creates an empty list, so a shadow with no constraints still returns a usable,
     * non-null list that belongs to this object.
     */
    public List<CRepositoryShadowArtifactVersionConstraint> getArtifactVersionConstraints()
    {
        if ( this.artifactVersionConstraints == null )
        {
            this.artifactVersionConstraints = new ArrayList();
        }
        return this.artifactVersionConstraints;
    }

    public void setArtifactVersionConstraints( List<CRepositoryShadowArtifactVersionConstraint> artifactVersionConstraints )
    {
        this.artifactVersionConstraints = artifactVersionConstraints;
    }

    public String getId()
    {
        return this.id;
    }

    public void setId( String id )
    {
        this.id = id;
    }

    public String getLocalStatus()
    {
        return this.localStatus;
    }

    public void setLocalStatus( String localStatus )
    {
        this.localStatus = localStatus;
    }

    public String getName()
    {
        return this.name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public String getPathPrefix()
    {
        return this.pathPrefix;
    }

    public void setPathPrefix( String pathPrefix )
    {
        this.pathPrefix = pathPrefix;
    }

    public String getShadowOf()
    {
        return this.shadowOf;
    }

    public void setShadowOf( String shadowOf )
    {
        this.shadowOf = shadowOf;
    }

    public String getType()
    {
        return this.type;
    }

    public void setType( String type )
    {
        this.type = type;
    }

    public boolean isExposed()
    {
        return this.exposed;
    }

    public void setExposed( boolean exposed )
    {
        this.exposed = exposed;
    }

    public boolean isSyncAtStartup()
    {
        return this.syncAtStartup;
    }

    public void setSyncAtStartup( boolean syncAtStartup )
    {
        this.syncAtStartup = syncAtStartup;
    }

    public boolean isUserManaged()
    {
        return this.userManaged;
    }

    public void setUserManaged( boolean userManaged )
    {
        this.userManaged = userManaged;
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
