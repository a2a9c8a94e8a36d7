/*
 * Serializable bean holding a list of CPathMappingItem entries and a model encoding. The list
 * getter creates an empty ArrayList when the field is null and returns the live list, so mappings
 * are added in place.
 */
package org.sonatype.nexus.configuration.model.v2_2_0;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CRepositoryGrouping
    implements Serializable
{
    private List<CPathMappingItem> pathMappings;

    private String modelEncoding = "UTF-8";

    public List<CPathMappingItem> getPathMappings()
    {
        if ( this.pathMappings == null )
        {
            this.pathMappings = new ArrayList<CPathMappingItem>();
        }
        return this.pathMappings;
    }

    public void setPathMappings( List<CPathMappingItem> pathMappings )
    {
        this.pathMappings = pathMappings;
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
