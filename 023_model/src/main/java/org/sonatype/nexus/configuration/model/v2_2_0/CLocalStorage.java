/*
 * Serializable bean pairing a provider string with a url string, plus a model encoding that
 * defaults to "UTF-8". The accessors store and return values with no parsing or validation.
 */
package org.sonatype.nexus.configuration.model.v2_2_0;

import java.io.Serializable;

public class CLocalStorage
    implements Serializable
{
    private String provider;

    /**
     * Kept as a raw string, so a malformed url is accepted here.
     */
    private String url;

    private String modelEncoding = "UTF-8";

    public String getProvider()
    {
        return this.provider;
    }

    public void setProvider( String provider )
    {
        this.provider = provider;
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
