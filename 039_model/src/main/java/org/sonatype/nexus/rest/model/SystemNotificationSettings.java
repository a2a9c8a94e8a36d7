/*
 * Plain JAXB-mapped bean holding an email-address string, a list of role names and an enabled
 * flag, each exposed through an annotated getter and a plain setter.
 */
package org.sonatype.nexus.rest.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType( name="system-notification-settings", namespace="" )
public class SystemNotificationSettings
  implements java.io.Serializable
{
  private String _emailAddresses;
  /**
   * The getter returns and the setter stores this same list reference, so callers who change the
   * list change this object.
   */
  private java.util.List<String> _roles;
  /**
   * Stays false until setEnabled is called.
   */
  private boolean _enabled;
  
  @XmlElement(name="emailAddresses", namespace="")
  public String getEmailAddresses()
  {
    return _emailAddresses;
  }
  
  public void setEmailAddresses( String value )
  {
    _emailAddresses = value;
  }
  
  @XmlElement(name="roles", namespace="")
  public java.util.List<String> getRoles()
  {
    return _roles;
  }
  
  public void setRoles( java.util.List<String> value )
  {
    _roles = value;
  }
  
  @XmlElement(name="enabled", namespace="")
  public boolean getEnabled()
  {
    return _enabled;
  }
  
  public void setEnabled( boolean value )
  {
    _enabled = value;
  }
  
}
