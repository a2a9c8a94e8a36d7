/*
 * Holds security settings: an enabled flag and an anonymous-access flag, both false by default,
 * one CAuthSource for authentication, and a list of CAuthzSource entries kept as realms. The
 * realms list is made on first access, while the authentication source stays null until it is set.
 */
package org.sonatype.nexus.configuration.model.v1_0_1;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CSecurity
    implements Serializable
{
    private boolean enabled = false;

    private boolean anonymousAccessEnabled = false;

    private CAuthSource authenticationSource;

    /**
     * Raw list that addRealm fills with CAuthzSource objects; setRealms can install a list holding
     * anything.
     */
    private List realms;

    public void addRealm( CAuthzSource cAuthzSource )
    {
        // A null realm fails instanceof and throws ClassCastException, so addRealm never puts null
        // into the list.
        if ( !(cAuthzSource instanceof CAuthzSource) )
        {
            throw new ClassCastException( "CSecurity.addRealms(cAuthzSource) parameter must be instanceof " + CAuthzSource.class.getName() );
        }
        this.getRealms().add( cAuthzSource );
    }

    /**
     * Returns null when no source has been set, so callers must check for it.
     */
    public CAuthSource getAuthenticationSource()
    {
        return this.authenticationSource;
    }

    public List getRealms()
    {
        if ( this.realms == null )
        {
            this.realms = new ArrayList();
        }

        return this.realms;
    }

    public boolean isAnonymousAccessEnabled()
    {
        return this.anonymousAccessEnabled;
    }

    public boolean isEnabled()
    {
        return this.enabled;
    }

    public void removeRealm( CAuthzSource cAuthzSource )
    {
        if ( !(cAuthzSource instanceof CAuthzSource) )
        {
            throw new ClassCastException( "CSecurity.removeRealms(cAuthzSource) parameter must be instanceof " + CAuthzSource.class.getName() );
        }
        // Removes the first element that matches by equals; removing a realm that is not present
        // does nothing.
        this.getRealms().remove( cAuthzSource );
    }

    public void setAnonymousAccessEnabled( boolean anonymousAccessEnabled )
    {
        this.anonymousAccessEnabled = anonymousAccessEnabled;
    }

    public void setAuthenticationSource( CAuthSource authenticationSource )
    {
        this.authenticationSource = authenticationSource;
    }

    public void setEnabled( boolean enabled )
    {
        this.enabled = enabled;
    }

    public void setRealms( List realms )
    {
        this.realms = realms;
    }

    private String modelEncoding = "UTF-8";

    public void setModelEncoding( String modelEncoding )
    {
        this.modelEncoding = modelEncoding;
    }

    public String getModelEncoding()
    {
        return this.modelEncoding;
    }


}
