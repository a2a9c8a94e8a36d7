/*
 * Pairs an alias with an instance URL for one remote server entry in a serializable bean. Both
 * start null, and neither the URL's format nor the alias's uniqueness is checked here.
 */
package org.sonatype.nexus.configuration.model.v1_0_8;

import java.io.Serializable;

public class CRemoteNexusInstance
    implements Serializable
{
    private String alias;

    private String instanceUrl;

    private String modelEncoding = "UTF-8";

    public String getAlias()
    {
        return this.alias;
    }

    public void setAlias( String alias )
    {
        this.alias = alias;
    }

    public String getInstanceUrl()
    {
        return this.instanceUrl;
    }

    public void setInstanceUrl( String instanceUrl )
    {
        this.instanceUrl = instanceUrl;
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
