/*
 * Describes a target in the configuration model: an id, a name, a content class string and a list
 * of pattern strings, as a serializable bean. The patterns are stored as raw strings; nothing here
 * compiles or checks them, so a malformed entry only shows up in whatever code later uses it.
 */
package org.sonatype.nexus.configuration.model.v1_0_8;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CRepositoryTarget
    implements Serializable
{
    private String contentClass;

    private String id;

    private String name;

    private List<String> patterns;

    private String modelEncoding = "UTF-8";

    public String getContentClass()
    {
        return this.contentClass;
    }

    public void setContentClass( String contentClass )
    {
        this.contentClass = contentClass;
    }

    public String getId()
    {
        return this.id;
    }

    public void setId( String id )
    {
        this.id = id;
    }

    public String getName()
    {
        return this.name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    /**
     * Never returns null; the empty list made on the first call is kept in the field.
     */
    public List<String> getPatterns()
    {
        if ( this.patterns == null )
        {
            this.patterns = new ArrayList();
        }
        return this.patterns;
    }

    public void setPatterns( List<String> patterns )
    {
        this.patterns = patterns;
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
