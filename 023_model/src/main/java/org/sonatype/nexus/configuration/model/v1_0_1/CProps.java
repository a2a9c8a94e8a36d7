/*
 * Serializable key/value pair of strings with a "UTF-8" model encoding. Key and value start null,
 * setters accept any string including null, and nothing here stops two instances from sharing a
 * key.
 */
package org.sonatype.nexus.configuration.model.v1_0_1;

import java.io.Serializable;

public class CProps
    implements Serializable
{
    private String key;

    private String value;

    private String modelEncoding = "UTF-8";

    public String getKey()
    {
        return this.key;
    }

    public void setKey( String key )
    {
        this.key = key;
    }

    public String getValue()
    {
        return this.value;
    }

    public void setValue( String value )
    {
        this.value = value;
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
