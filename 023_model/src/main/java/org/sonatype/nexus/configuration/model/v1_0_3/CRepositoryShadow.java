/*
 * Configures one shadow repository through plain fields: id, name, realm id, type, local status,
 * the name it shadows, a sync-at-startup flag and a list of artifact version constraints. Getters
 * return fields directly, except the constraint list, which is created empty on first read so it
 * is never null.
 */
package org.sonatype.nexus.configuration.model.v1_0_3;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CRepositoryShadow
    implements Serializable
{
    private List<CRepositoryShadowArtifactVersionConstraint> artifactVersionConstraints;

    private String id;

    /**
     * A new instance reports "inService" until setLocalStatus stores another string; no set of
     * allowed values is enforced.
     */
    private String localStatus = "inService";

    private String name;

    private String realmId;

    /**
     * Null until set; nothing here checks that it names an existing repository.
     */
    private String shadowOf;

    /**
     * Initialised to "maven1"; any string may replace it, and syncAtStartup below starts false.
     */
    private String type = "maven1";

    private boolean syncAtStartup;

    private String modelEncoding = "UTF-8";

    /**
     * Lazily stores a new empty list when the field is null and returns the field, so constraints
     * added to the result stay attached.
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

    public String getRealmId()
    {
        return this.realmId;
    }

    public void setRealmId( String realmId )
    {
        this.realmId = realmId;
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

    public boolean isSyncAtStartup()
    {
        return this.syncAtStartup;
    }

    public void setSyncAtStartup( boolean syncAtStartup )
    {
        this.syncAtStartup = syncAtStartup;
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
