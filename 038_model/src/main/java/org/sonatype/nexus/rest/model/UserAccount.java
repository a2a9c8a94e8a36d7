/*
 * Binds four String properties, firstName, lastName, email and userId, to the elements of the XML
 * type userAccount through JAXB. Each annotated getter names its element, and the plain setter is
 * used when unmarshalling. Every field starts null and is stored exactly as given, so an element
 * missing from the input stays null.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

 @XmlType( name = "userAccount", namespace = "" )
public class UserAccount
    implements Serializable
{

    private String _firstName;

    private String _lastName;

    private String _email;

    /**
     * This class runs no format or uniqueness check, so userId is only a settable String.
     */
    private String _userId;

    public UserAccount()
    {
        super();
    }

    @XmlElement( name = "firstName", namespace = "" )
    public String getFirstName()
    {
        return _firstName;
    }

    public void setFirstName( String _firstName )
    {
        this._firstName = _firstName;
    }

    @XmlElement( name = "lastName", namespace = "" )
    public String getLastName()
    {
        return _lastName;
    }

    public void setLastName( String _lastName )
    {
        this._lastName = _lastName;
    }

    @XmlElement( name = "email", namespace = "" )
    public String getEmail()
    {
        return _email;
    }

    public void setEmail( String _email )
    {
        this._email = _email;
    }

    @XmlElement( name = "userId", namespace = "" )
    public String getUserId()
    {
        return _userId;
    }

    public void setUserId( String _userId )
    {
        this._userId = _userId;
    }

}
