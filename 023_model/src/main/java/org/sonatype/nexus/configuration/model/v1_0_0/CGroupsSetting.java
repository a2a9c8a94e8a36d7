package org.sonatype.nexus.configuration.model.v1_0_0;

import java.io.Serializable;

/**
 * Search and caching options for a repository group. All boolean flags start true and pathMapping
 * starts null.
 */
public class CGroupsSetting
    implements Serializable
{

    private boolean followLinks = true;

    /**
     * Uses the same default as CRepository's notFoundCacheTTL. There is no range check, so zero or
     * negative values are stored as given.
     */
    private int notFoundCacheTTL = 1440;

    private boolean stopItemSearchOnFirstFoundFile = true;

    private boolean mergeMetadata = true;

    /**
     * Null until setPathMapping is called. Callers must check it before reading inclusions or
     * exclusions.
     */
    private CGroupsSettingPathMapping pathMapping;

    public int getNotFoundCacheTTL()
    {
        return this.notFoundCacheTTL;
    }  //-- int getNotFoundCacheTTL()

    public CGroupsSettingPathMapping getPathMapping()
    {
        // May return null. The list getters in CGroupsSettingPathMapping differ: they create empty
        // lists instead.
        return this.pathMapping;
    }  //-- CGroupsSettingPathMapping getPathMapping()

    /**
     * Property can be used to change search behaviour of a repository group (group allows multiple backing repositories).
     * 
     * 
     * @return boolean
     */
    public boolean isFollowLinks()
    {
        return this.followLinks;
    }  //-- boolean isFollowLinks()

    /**
     * If set to true, returned Metadata will be merged from all
     * repositories in group
     * 
     * 
     * @return boolean
     */
    public boolean isMergeMetadata()
    {
        return this.mergeMetadata;
    }  //-- boolean isMergeMetadata()

    /**
     * Property can be used to change search behaviour of a repository
     * group (group allows multiple backing repositories).
     * 
     * 
     * @return boolean
     */
    public boolean isStopItemSearchOnFirstFoundFile()
    {
        return this.stopItemSearchOnFirstFoundFile;
    }  //-- boolean isStopItemSearchOnFirstFoundFile()

    /**
     * Property can be used to change search behaviour of a repository group (group allows multiple backing repositories).
     * 
     * 
     * @param followLinks
     */
    public void setFollowLinks( boolean followLinks )
    {
        this.followLinks = followLinks;
    }  //-- void setFollowLinks( boolean )

    /**
     * If set to true, returned Metadata will be merged from all repositories in group
     * 
     * 
     * @param mergeMetadata
     */
    public void setMergeMetadata( boolean mergeMetadata )
    {
        this.mergeMetadata = mergeMetadata;
    }  //-- void setMergeMetadata( boolean )

    /**
     * Property can be used to change search behaviour of a repository
     * group (group allows multiple backing repositories).
     * 
     * 
     * @param notFoundCacheTTL
     */
    public void setNotFoundCacheTTL( int notFoundCacheTTL )
    {
        this.notFoundCacheTTL = notFoundCacheTTL;
    }  //-- void setNotFoundCacheTTL( int )

    /**
     * Property holding list to do path mapping from group to repositories.
     * 
     * 
     * @param pathMapping
     */
    public void setPathMapping( CGroupsSettingPathMapping pathMapping )
    {
        this.pathMapping = pathMapping;
    }  //-- void setPathMapping( CGroupsSettingPathMapping )

    /**
     * Property can be used to change search behaviour of a repository
     * group (group allows multiple backing repositories).
     * 
     * 
     * @param stopItemSearchOnFirstFoundFile
     */
    public void setStopItemSearchOnFirstFoundFile( boolean stopItemSearchOnFirstFoundFile )
    {
        this.stopItemSearchOnFirstFoundFile = stopItemSearchOnFirstFoundFile;
    }  //-- void setStopItemSearchOnFirstFoundFile( boolean )

    /**
     * Each model object keeps its own encoding value. Changing it here does not affect parent or
     * child objects.
     */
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
