/*
 * Keeps users, roles and privileges in untyped lists, together with a version string and an output
 * encoding. The list getters create an empty ArrayList on demand, so a new instance never hands
 * out null from them. The add and remove methods reach the lists only through these getters.
 */
package org.sonatype.jsecurity.model.v2_0_1;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Configuration implements Serializable
{
	private String version;
	private List users;
	private List roles;
	private List privileges;
	/**
	 * Nothing here copies this constant into version; the version field stays null unless
	 * setVersion is called.
	 */
	public static final String MODEL_VERSION = "2.0.1";

	/**
	 * A typed parameter fails instanceof only when it is null, so a null privilege throws
	 * ClassCastException rather than being stored.
	 */
	public void addPrivilege( CPrivilege cPrivilege )
	{
		  if ( !( cPrivilege instanceof CPrivilege ) )
		  {
			    throw new ClassCastException( "Configuration.addPrivileges(cPrivilege) parameter must be instanceof " + CPrivilege.class.getName() );
		  }
		  getPrivileges().add( cPrivilege );

	}

	public void addRole( CRole cRole )
	{
		  if ( !( cRole instanceof CRole ) )
		  {
			    throw new ClassCastException( "Configuration.addRoles(cRole) parameter must be instanceof " + CRole.class.getName() );
		  }
		  getRoles().add( cRole );

	}

	public void addUser( CUser cUser )
	{
		  if ( !( cUser instanceof CUser ) )
		  {
			    throw new ClassCastException( "Configuration.addUsers(cUser) parameter must be instanceof " + CUser.class.getName() );
		  }
		  getUsers().add( cUser );

	}

	/**
	 * Repeated calls return the same list, so changes made through it change this configuration
	 * directly.
	 */
	public List getPrivileges()
	{
		  if ( privileges == null )
		  {
			    privileges = new ArrayList();
		  }

		  return this.privileges;

	}

	public List getRoles()
	{
		  if ( roles == null )
		  {
			    roles = new ArrayList();
		  }

		  return this.roles;

	}

	public List getUsers()
	{
		  if ( users == null )
		  {
			    users = new ArrayList();
		  }

		  return this.users;

	}

	public String getVersion()
	{
		  return this.version;

	}

	/**
	 * Relies on List.remove(Object): the first equal element is removed, and a value not in the
	 * list leaves it unchanged.
	 */
	public void removePrivilege( CPrivilege cPrivilege )
	{
		  if ( !( cPrivilege instanceof CPrivilege ) )
		  {
			    throw new ClassCastException( "Configuration.removePrivileges(cPrivilege) parameter must be instanceof " + CPrivilege.class.getName() );
		  }
		  getPrivileges().remove( cPrivilege );

	}

	public void removeRole( CRole cRole )
	{
		  if ( !( cRole instanceof CRole ) )
		  {
			    throw new ClassCastException( "Configuration.removeRoles(cRole) parameter must be instanceof " + CRole.class.getName() );
		  }
		  getRoles().remove( cRole );

	}

	public void removeUser( CUser cUser )
	{
		  if ( !( cUser instanceof CUser ) )
		  {
			    throw new ClassCastException( "Configuration.removeUsers(cUser) parameter must be instanceof " + CUser.class.getName() );
		  }
		  getUsers().remove( cUser );

	}

	/**
	 * Keeps a reference to the caller's list. Setting null is allowed, and the next getter call
	 * replaces it with an empty list.
	 */
	public void setPrivileges( List privileges )
	{
		  this.privileges = privileges;

	}

	public void setRoles( List roles )
	{
		  this.roles = roles;

	}

	public void setUsers( List users )
	{
		  this.users = users;

	}

	public void setVersion( String version )
	{
		  this.version = version;

	}

	/**
	 * Used as the declared encoding of the XML document when this configuration is serialized.
	 */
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
