/*
 * Keeps security settings together: an authentication source, a realm list, a master enabled flag
 * and an anonymous access flag. Only the realm list is created lazily; the rest are plain fields.
 */
package org.sonatype.nexus.configuration.model.v1_0_3;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CSecurity
    implements Serializable
{
    /**
     * No default is created; getAuthenticationSource returns null until a value is stored.
     */
    private CAuthSource authenticationSource;

    private List<CAuthzSource> realms;

    /**
     * Neither boolean has an initializer, so both start false.
     */
    private boolean anonymousAccessEnabled;

    private boolean enabled;

    private String modelEncoding = "UTF-8";

    public CAuthSource getAuthenticationSource()
    {
        return this.authenticationSource;
    }

    public void setAuthenticationSource( CAuthSource authenticationSource )
    {
        this.authenticationSource = authenticationSource;
    }

    /**
     * When the field is null, stores and returns a fresh empty list; the same list is then
     * returned on each call until setRealms replaces it.
     */
    public List<CAuthzSource> getRealms()
    {
        if ( this.realms == null )
        {
            this.realms = new ArrayList();
        }
        return this.realms;
    }

    public void setRealms( List<CAuthzSource> realms )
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
