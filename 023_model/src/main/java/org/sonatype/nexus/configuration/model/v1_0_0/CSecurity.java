package org.sonatype.nexus.configuration.model.v1_0_0;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Security settings. Both flags default to false, so a new instance has security and anonymous
 * access switched off.
 */
public class CSecurity
    implements Serializable
{

    private boolean enabled = false;

    private boolean anonymousAccessEnabled = false;

    /**
     * Null until setAuthenticationSource is called, so getAuthenticationSource may return null.
     */
    private CAuthSource authenticationSource;

    private List realms;

    public void addRealm( CAuthzSource cAuthzSource )
    {
        // A null realm fails instanceof and is rejected with ClassCastException. The same realm
        // can be added twice.
        if ( !( cAuthzSource instanceof CAuthzSource ) )
        {
            throw new ClassCastException( "CSecurity.addRealms(cAuthzSource) parameter must be instanceof " + CAuthzSource.class.getName() );
        }
        getRealms().add( cAuthzSource );
    }  //-- void addRealm( CAuthzSource )

    /**
     * Get AuthenticationSource type for this configuration.
     * 
     * 
     * @return CAuthSource
     */
    public CAuthSource getAuthenticationSource()
    {
        return this.authenticationSource;
    }  //-- CAuthSource getAuthenticationSource()

    /**
     * Method getRealms.
     *
     * @return List
     */
    public List getRealms()
    {
        // Never returns null. A list set to null is replaced by a new empty one on the next call.
        if ( this.realms == null )
        {
            this.realms = new ArrayList();
        }

        return this.realms;
    }  //-- List getRealms()

    /**
     * Property marks if anonymous access is allowed.
     * 
     * 
     * @return boolean
     */
    public boolean isAnonymousAccessEnabled()
    {
        return this.anonymousAccessEnabled;
    }  //-- boolean isAnonymousAccessEnabled()

    /**
     * Property marks if security is enabled.
     * 
     * 
     * @return boolean
     */
    public boolean isEnabled()
    {
        return this.enabled;
    }  //-- boolean isEnabled()

    public void removeRealm( CAuthzSource cAuthzSource )
    {
        if ( !( cAuthzSource instanceof CAuthzSource ) )
        {
            throw new ClassCastException( "CSecurity.removeRealms(cAuthzSource) parameter must be instanceof " + CAuthzSource.class.getName() );
        }
        // Removes the first realm equal to the argument. Nothing happens if none matches.
        getRealms().remove( cAuthzSource );
    }  //-- void removeRealm( CAuthzSource )

    /**
     * Property marks if anonymous access is allowed.
     * 
     * 
     * @param anonymousAccessEnabled
     */
    public void setAnonymousAccessEnabled( boolean anonymousAccessEnabled )
    {
        this.anonymousAccessEnabled = anonymousAccessEnabled;
    }  //-- void setAnonymousAccessEnabled( boolean )

    /**
     * Set AuthenticationSource type for this configuration.
     * 
     * 
     * @param authenticationSource
     */
    public void setAuthenticationSource( CAuthSource authenticationSource )
    {
        this.authenticationSource = authenticationSource;
    }  //-- void setAuthenticationSource( CAuthSource )

    /**
     * Property marks if security is enabled.
     * 
     * 
     * @param enabled
     */
    public void setEnabled( boolean enabled )
    {
        this.enabled = enabled;
    }  //-- void setEnabled( boolean )

    public void setRealms( List realms )
    {
        // Keeps the caller's list rather than a copy, and does not check the element types.
        this.realms = realms;
    }  //-- void setRealms( List )

    private String modelEncoding = "UTF-8";

    public void setModelEncoding( String modelEncoding )
    {
        this.modelEncoding = modelEncoding;
    }

    public String getModelEncoding()
    {
        return modelEncoding;
    }
}
