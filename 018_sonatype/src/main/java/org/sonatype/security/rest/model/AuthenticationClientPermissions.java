/*
 * Carries the current client's login state and permission list as a JAXB-bound bean, with each
 * annotated getter naming its unqualified XML element and each setter storing the value as given.
 * The fields are set independently: setting loggedIn does not check or change the username or user
 * source.
 */
package org.sonatype.security.rest.model;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "authenticationClientPermissions", namespace = "")
public class AuthenticationClientPermissions
    implements Serializable
{
  private String _loggedInUserSource;

  private String _loggedInUsername;

  private List<ClientPermission> _permissions;

  /**
   * A primitive, so it defaults to false until setLoggedIn is called.
   */
  private boolean _loggedIn;

  public AuthenticationClientPermissions() {
    super();
  }

  @XmlElement(name = "loggedInUserSource", namespace = "")
  public String getLoggedInUserSource() {
    return _loggedInUserSource;
  }

  public void setLoggedInUserSource(String _loggedInUserSource) {
    this._loggedInUserSource = _loggedInUserSource;
  }

  @XmlElement(name = "loggedInUsername", namespace = "")
  public String getLoggedInUsername() {
    return _loggedInUsername;
  }

  public void setLoggedInUsername(String _loggedInUsername) {
    this._loggedInUsername = _loggedInUsername;
  }

  /**
   * Serialized as one permissions wrapper holding a permission element per list entry; an empty
   * list gives an empty wrapper.
   */
  @XmlElement(name = "permission", namespace = "")
  @XmlElementWrapper(name = "permissions", namespace = "")
  public List<ClientPermission> getPermissions() {
    return _permissions;
  }

  /**
   * Keeps the given list reference rather than a copy.
   */
  public void setPermissions(List<ClientPermission> _permissions) {
    this._permissions = _permissions;
  }

  @XmlElement(name = "loggedIn", namespace = "")
  public boolean getLoggedIn() {
    return _loggedIn;
  }

  public void setLoggedIn(boolean _loggedIn) {
    this._loggedIn = _loggedIn;
  }
}
