/*
 * Holds a local storage URL string and a shared flag in the v1_0_0 package; the flag is false and
 * the URL null until set, and neither is checked.
 */
package org.sonatype.nexus.configuration.model.v1_0_0;

import java.io.Serializable;

public class CLocalStorage
    implements Serializable
{
    private String url;

    private boolean shared;

    private String modelEncoding = "UTF-8";

    public String getUrl()
    {
        return this.url;
    }

    public void setUrl( String url )
    {
        this.url = url;
    }

    public boolean isShared()
    {
        return this.shared;
    }

    public void setShared( boolean shared )
    {
        this.shared = shared;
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
