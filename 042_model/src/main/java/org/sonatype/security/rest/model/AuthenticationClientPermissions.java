/*
 * A serializable JAXB bean that reports whether a user is logged in, their username, their user
 * source and a list of client permissions. Each getter carries its XML element name in the empty
 * namespace, so elements are unqualified. Each setter only assigns its field.
 */
package org.sonatype.security.rest.model;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

@XmlType( name = "authenticationClientPermissions", namespace = "" )
public class AuthenticationClientPermissions 
implements Serializable
{
    private String _loggedInUserSource;
    private String _loggedInUsername;
    /**
     * A primitive, so it reads false until setLoggedIn is called and always produces a value in
     * the XML.
     */
    private boolean _loggedIn;
    /**
     * Null until setPermissions is called.
     */
    private List<ClientPermission> _permissions;

    /**
     * @return the loggedInUserSource
     */
    @XmlElement(namespace = "", name = "loggedInUserSource")
    public String getLoggedInUserSource()
    {
        return _loggedInUserSource;
    }

    /**
     * @param loggedInUserSource the loggedInUserSource to set
     */
    public void setLoggedInUserSource( String loggedInUserSource )
    {
        _loggedInUserSource = loggedInUserSource;
    }

    /**
     * @return the loggedInUsername
     */
    @XmlElement(namespace = "", name = "loggedInUsername")
    public String getLoggedInUsername()
    {
        return _loggedInUsername;
    }

    /**
     * @param loggedInUsername the loggedInUsername to set
     */
    public void setLoggedInUsername( String loggedInUsername )
    {
        _loggedInUsername = loggedInUsername;
    }

    /**
     * @return the loggedIn
     */
    @XmlElement(namespace = "", name = "loggedIn")
    public boolean getLoggedIn()
    {
        return _loggedIn;
    }

    /**
     * @param loggedIn the loggedIn to set
     */
    public void setLoggedIn( boolean loggedIn )
    {
        _loggedIn = loggedIn;
    }

    
    
    /**
     * @return the permissions
     */
    @XmlElement(namespace = "", name = "permission")
    @XmlElementWrapper(namespace = "", name = "permissions")
    public List<ClientPermission> getPermissions()
    {
        // Returns the stored list itself, so the caller's changes show here. The wrapper puts each
        // entry in a "permission" element inside one "permissions" element.
        return _permissions;
    }

    /**
     * @param permissions the permissions to set
     */
    public void setPermissions( List<ClientPermission> permissions )
    {
        // Keeps the caller's list reference; later changes to that list show here.
        _permissions = permissions;
    }
    
}
