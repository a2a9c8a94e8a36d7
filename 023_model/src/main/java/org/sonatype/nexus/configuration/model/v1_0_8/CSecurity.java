/*
 * Holds security settings: two enable flags, an anonymous user name and password, and a list of
 * realm strings. Both flags start false, so a fresh object has security and anonymous access
 * turned off even though the anonymous credentials already hold the default string anonymous.
 */
package org.sonatype.nexus.configuration.model.v1_0_8;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CSecurity
    implements Serializable
{
    private String anonymousPassword = "anonymous";

    private String anonymousUsername = "anonymous";

    private List<String> realms;

    private boolean anonymousAccessEnabled;

    private boolean enabled;

    private String modelEncoding = "UTF-8";

    public String getAnonymousPassword()
    {
        return this.anonymousPassword;
    }

    public void setAnonymousPassword( String anonymousPassword )
    {
        this.anonymousPassword = anonymousPassword;
    }

    public String getAnonymousUsername()
    {
        return this.anonymousUsername;
    }

    public void setAnonymousUsername( String anonymousUsername )
    {
        this.anonymousUsername = anonymousUsername;
    }

    /**
     * The realm list is created empty on first read; when created here it is an ArrayList, which
     * keeps insertion order, while a list passed to setRealms is stored as is.
     */
    public List<String> getRealms()
    {
        if ( this.realms == null )
        {
            this.realms = new ArrayList();
        }
        return this.realms;
    }

    public void setRealms( List<String> realms )
    {
        this.realms = realms;
    }

    public boolean isAnonymousAccessEnabled()
    {
        return this.anonymousAccessEnabled;
    }

    public void setAnonymousAccessEnabled( boolean anonymousAccessEnabled )
    {
        this.anonymousAccessEnabled = anonymousAccessEnabled;
    }

    public boolean isEnabled()
    {
        return this.enabled;
    }

    public void setEnabled( boolean enabled )
    {
        this.enabled = enabled;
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
