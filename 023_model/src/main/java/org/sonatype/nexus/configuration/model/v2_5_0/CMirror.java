/*
 * Pairs a mirror id with a url string in a serializable bean. Neither field is checked, parsed or
 * defaulted, so both read null until their setters run.
 */
package org.sonatype.nexus.configuration.model.v2_5_0;

import java.io.Serializable;

public class CMirror
    implements Serializable
{
    private String id;

    private String url;

    private String modelEncoding = "UTF-8";

    public String getId()
    {
        return this.id;
    }

    public void setId( String id )
    {
        this.id = id;
    }

    public String getUrl()
    {
        return this.url;
    }

    public void setUrl( String url )
    {
        this.url = url;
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
