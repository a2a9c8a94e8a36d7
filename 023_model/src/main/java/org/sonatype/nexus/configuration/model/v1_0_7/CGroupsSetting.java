/*
 * Holds two group-behaviour switches, merging metadata and stopping an item search on the first
 * found file, plus an encoding name. Both switches default to true, unlike most boolean fields in
 * this model. A freshly built object therefore has both on until a setter turns them off.
 */
package org.sonatype.nexus.configuration.model.v1_0_7;

import java.io.Serializable;

public class CGroupsSetting
    implements Serializable
{
    private boolean mergeMetadata = true;

    private boolean stopItemSearchOnFirstFoundFile = true;

    private String modelEncoding = "UTF-8";

    public boolean isMergeMetadata()
    {
        return this.mergeMetadata;
    }

    public void setMergeMetadata( boolean mergeMetadata )
    {
        this.mergeMetadata = mergeMetadata;
    }

    public boolean isStopItemSearchOnFirstFoundFile()
    {
        return this.stopItemSearchOnFirstFoundFile;
    }

    public void setStopItemSearchOnFirstFoundFile( boolean stopItemSearchOnFirstFoundFile )
    {
        this.stopItemSearchOnFirstFoundFile = stopItemSearchOnFirstFoundFile;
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
