/*
 * Represents one entry in a content listing: its resource URI, relative path, text, leaf flag,
 * last modified time and size on disk, each marshalled as an unqualified element.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType( name = "content-list-resource", namespace = "" )
public class ContentListResource
    implements Serializable
{

    private String resourceURI;

    /**
     * relativePath and resourceURI are stored separately; nothing here builds one from the other.
     */
    private String relativePath;

    private String text;

    /**
     * This is a primitive boolean, so an unset value reads and marshals as false, the same as an
     * entry explicitly marked as not a leaf.
     */
    private boolean leaf;

    /**
     * JAXB writes a java.util.Date as an xs:dateTime value; null leaves the element out.
     */
    private Date lastModified;

    /**
     * This is a primitive long, so an unset size and a real size of zero both marshal as 0.
     */
    private long sizeOnDisk;

    @XmlElement( name = "resourceURI", namespace = "" )
    public String getResourceURI()
    {
        return this.resourceURI;
    }

    public void setResourceURI( String resourceURI )
    {
        this.resourceURI = resourceURI;
    }

    @XmlElement( name = "relativePath", namespace = "" )
    public String getRelativePath()
    {
        return this.relativePath;
    }

    public void setRelativePath( String relativePath )
    {
        this.relativePath = relativePath;
    }

    @XmlElement( name = "text", namespace = "" )
    public String getText()
    {
        return this.text;
    }

    public void setText( String text )
    {
        this.text = text;
    }

    @XmlElement( name = "leaf", namespace = "" )
    public boolean getLeaf()
    {
        return this.leaf;
    }

    public void setLeaf( boolean leaf )
    {
        this.leaf = leaf;
    }

    @XmlElement( name = "lastModified", namespace = "" )
    public Date getLastModified()
    {
        return this.lastModified;
    }

    public void setLastModified( Date lastModified )
    {
        this.lastModified = lastModified;
    }

    @XmlElement( name = "sizeOnDisk", namespace = "" )
    public long getSizeOnDisk()
    {
        return this.sizeOnDisk;
    }

    public void setSizeOnDisk( long sizeOnDisk )
    {
        this.sizeOnDisk = sizeOnDisk;
    }

}
