/*
 * Keeps two lists of CProps entries, inclusions and exclusions, plus a model encoding string that
 * defaults to UTF-8. Each list is created lazily by its getter. The add and remove methods go
 * through those getters, so they work even when no list has been set yet. The setters replace a
 * list wholesale with the caller's own list.
 */
package org.sonatype.nexus.configuration.model.v1_0_0;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CGroupsSettingPathMapping
    implements Serializable
{

    private List inclusions;

    private List exclusions;

    public void addExclusion( CProps cProps )
    {
        // A null argument fails the instanceof test, so adding null throws ClassCastException
        // instead of putting null in the list.
        if ( !( cProps instanceof CProps ) )
        {
            throw new ClassCastException( "CGroupsSettingPathMapping.addExclusions(cProps) parameter must be instanceof " + CProps.class.getName() );
        }
        getExclusions().add( cProps );
    }  //-- void addExclusion( CProps )

    public void addInclusion( CProps cProps )
    {
        if ( !( cProps instanceof CProps ) )
        {
            throw new ClassCastException( "CGroupsSettingPathMapping.addInclusions(cProps) parameter must be instanceof " + CProps.class.getName() );
        }
        getInclusions().add( cProps );
    }  //-- void addInclusion( CProps )

    /**
     * Builds an empty ArrayList on first access, so this never returns null, even after
     * setExclusions(null); callers may add to the returned list directly.
     */
    public List getExclusions()
    {
        if ( this.exclusions == null )
        {
            this.exclusions = new ArrayList();
        }

        return this.exclusions;
    }  //-- List getExclusions()

    public List getInclusions()
    {
        if ( this.inclusions == null )
        {
            this.inclusions = new ArrayList();
        }

        return this.inclusions;
    }  //-- List getInclusions()

    public void removeExclusion( CProps cProps )
    {
        if ( !( cProps instanceof CProps ) )
        {
            throw new ClassCastException( "CGroupsSettingPathMapping.removeExclusions(cProps) parameter must be instanceof " + CProps.class.getName() );
        }
        // List.remove(Object) drops only the first element equal to the argument; if none matches,
        // the list is left unchanged without error.
        getExclusions().remove( cProps );
    }  //-- void removeExclusion( CProps )

    public void removeInclusion( CProps cProps )
    {
        if ( !( cProps instanceof CProps ) )
        {
            throw new ClassCastException( "CGroupsSettingPathMapping.removeInclusions(cProps) parameter must be instanceof " + CProps.class.getName() );
        }
        getInclusions().remove( cProps );
    }  //-- void removeInclusion( CProps )

    /**
     * Keeps the given list itself rather than a copy, so later add and remove calls change the
     * caller's list.
     */
    public void setExclusions( List exclusions )
    {
        this.exclusions = exclusions;
    }  //-- void setExclusions( List )

    public void setInclusions( List inclusions )
    {
        this.inclusions = inclusions;
    }  //-- void setInclusions( List )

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
