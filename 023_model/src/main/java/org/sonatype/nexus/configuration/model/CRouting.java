/*
 * Carries one routing flag, resolveLinks, which is false until set, alongside the encoding string
 * that each model class here also holds.
 */
package org.sonatype.nexus.configuration.model;

import java.io.Serializable;

public class CRouting
    implements Serializable
{
    private boolean resolveLinks;

    private String modelEncoding = "UTF-8";

    public boolean isResolveLinks()
    {
        return this.resolveLinks;
    }

    public void setResolveLinks( boolean resolveLinks )
    {
        this.resolveLinks = resolveLinks;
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
