package org.sonatype.nexus.configuration.model.v1_0_2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CRepositoryGrouping
    implements Serializable
{
    private List pathMappings;

    private List repositoryGroups;

    private String modelEncoding = "UTF-8";

    public List getPathMappings()
    {
        if ( this.pathMappings == null )
        {
            this.pathMappings = new ArrayList();
        }
        return this.pathMappings;
    }

    public void setPathMappings( List pathMappings )
    {
        this.pathMappings = pathMappings;
    }

    public List getRepositoryGroups()
    {
        if ( this.repositoryGroups == null )
        {
            this.repositoryGroups = new ArrayList();
        }
        return this.repositoryGroups;
    }

    public void setRepositoryGroups( List repositoryGroups )
    {
        this.repositoryGroups = repositoryGroups;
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
