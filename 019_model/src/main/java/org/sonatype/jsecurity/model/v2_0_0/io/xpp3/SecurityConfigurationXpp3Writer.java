/*
 * Serializes a configuration to indented XML through an XmlPull serializer. write sets up the
 * serializer and hands the object to writeConfiguration, which emits the root "security" element.
 * writeConfiguration calls one private writer for each user, role and privilege, and
 * writeCPrivilege calls writeCProperty for each of its properties. Every writer skips a null
 * object and omits each null field. A list's wrapper element is left out when the list is null or
 * empty, so absent data produces no empty tags. Within each type the elements go out in a fixed
 * order.
 */
package org.sonatype.jsecurity.model.v2_0_0.io.xpp3;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

import org.codehaus.plexus.util.xml.pull.MXSerializer;
import org.codehaus.plexus.util.xml.pull.XmlSerializer;
import org.sonatype.jsecurity.model.v2_0_0.CPrivilege;
import org.sonatype.jsecurity.model.v2_0_0.CProperty;
import org.sonatype.jsecurity.model.v2_0_0.CRole;
import org.sonatype.jsecurity.model.v2_0_0.CUser;
import org.sonatype.jsecurity.model.v2_0_0.Configuration;

public class SecurityConfigurationXpp3Writer
{
	/**
	 * Nothing in this class assigns it, so it is null and every startTag and endTag call gets a
	 * null namespace.
	 */
	private String NAMESPACE;

//----------------------------/
//- Public Method Dispatchers -/
//----------------------------/
  public void write( Writer writer, Configuration configuration )
    throws IOException
  {
    XmlSerializer serializer = new MXSerializer();
    // Output uses two-space indentation and "\n" line endings on every platform.
    serializer.setProperty( "http://xmlpull.org/v1/doc/properties.html#serializer-indentation", "  " );
    serializer.setProperty( "http://xmlpull.org/v1/doc/properties.html#serializer-line-separator", "\n" );
    serializer.setOutput( writer );
    // The encoding comes from the configuration, "UTF-8" unless changed. The standalone flag is
    // null, so no standalone attribute is declared.
    serializer.startDocument( configuration.getModelEncoding(), null );
    writeConfiguration( configuration, "security", serializer );
    serializer.endDocument();
    return;
  }

//--------------------------/
//- Private Method Writers -/
//--------------------------/
  private void writeCPrivilege( CPrivilege cPrivilege, String tagName, XmlSerializer serializer )
    throws IOException
  {
	  // A null privilege writes nothing, so null entries in the configuration's list are skipped
	  // silently.
	  if ( cPrivilege != null )
	  {
	      serializer.startTag(NAMESPACE, tagName );
	      if ( cPrivilege.getId() != null )
	      {
	          serializer.startTag(NAMESPACE, "id" ).text( cPrivilege.getId() ).endTag(NAMESPACE, "id" );
	      }

	      if ( cPrivilege.getName() != null )
	      {
	          serializer.startTag(NAMESPACE, "name" ).text( cPrivilege.getName() ).endTag(NAMESPACE, "name" );
	      }

	      if ( cPrivilege.getDescription() != null )
	      {
	          serializer.startTag(NAMESPACE, "description" ).text( cPrivilege.getDescription() ).endTag(NAMESPACE, "description" );
	      }

	      if ( cPrivilege.getType() != null )
	      {
	          serializer.startTag(NAMESPACE, "type" ).text( cPrivilege.getType() ).endTag(NAMESPACE, "type" );
	      }

	      // Each property is cast to CProperty, and an element of another type throws
	      // ClassCastException after part of the document has already been written.
	      if ( cPrivilege.getProperties() != null && cPrivilege.getProperties().size() > 0 )
	      {
	          serializer.startTag(NAMESPACE, "properties" );
	          Iterator iter = cPrivilege.getProperties().iterator();
	          while ( iter.hasNext() )
	          {
	              CProperty o = (CProperty) iter.next();
	              writeCProperty( o, "property", serializer );
	          }
	          serializer.endTag(NAMESPACE, "properties" );
	      }

	      serializer.endTag(NAMESPACE, tagName );
	  }
  }

  /**
   * Key comes before value, and a null part is dropped: key "a" with value null gives
   * <property><key>a</key></property>.
   */
  private void writeCProperty( CProperty cProperty, String tagName, XmlSerializer serializer )
    throws IOException
  {
	  if ( cProperty != null )
	  {
	      serializer.startTag(NAMESPACE, tagName );
	      if ( cProperty.getKey() != null )
	      {
	          serializer.startTag(NAMESPACE, "key" ).text( cProperty.getKey() ).endTag(NAMESPACE, "key" );
	      }

	      if ( cProperty.getValue() != null )
	      {
	          serializer.startTag(NAMESPACE, "value" ).text( cProperty.getValue() ).endTag(NAMESPACE, "value" );
	      }

	      serializer.endTag(NAMESPACE, tagName );
	  }
  }

  private void writeCRole( CRole cRole, String tagName, XmlSerializer serializer )
    throws IOException
  {
	  if ( cRole != null )
	  {
	      serializer.startTag(NAMESPACE, tagName );
	      if ( cRole.getId() != null )
	      {
	          serializer.startTag(NAMESPACE, "id" ).text( cRole.getId() ).endTag(NAMESPACE, "id" );
	      }

	      if ( cRole.getName() != null )
	      {
	          serializer.startTag(NAMESPACE, "name" ).text( cRole.getName() ).endTag(NAMESPACE, "name" );
	      }

	      if ( cRole.getDescription() != null )
	      {
	          serializer.startTag(NAMESPACE, "description" ).text( cRole.getDescription() ).endTag(NAMESPACE, "description" );
	      }

	      // Zero counts as unset. A timeout of 30 yields <sessionTimeout>30</sessionTimeout>,
	      // while 0 writes no element at all.
	      if ( cRole.getSessionTimeout() != 0 )
	      {
	          serializer.startTag(NAMESPACE, "sessionTimeout" ).text( String.valueOf( cRole.getSessionTimeout() ) ).endTag(NAMESPACE, "sessionTimeout" );
	      }

	      // Role privileges and nested roles are held as id strings, not objects. Each entry is
	      // cast to String and written as its own element.
	      if ( cRole.getPrivileges() != null && cRole.getPrivileges().size() > 0 )
	      {
	          serializer.startTag(NAMESPACE, "privileges" );
	          Iterator iter = cRole.getPrivileges().iterator();
	          while ( iter.hasNext() )
	          {
	              String privilege = (String) iter.next();
	              serializer.startTag(NAMESPACE, "privilege" ).text( privilege ).endTag(NAMESPACE, "privilege" );
	          }
	          serializer.endTag(NAMESPACE, "privileges" );
	      }

	      // Nested role ids go under a <roles> element inside the role, the same tag name the root
	      // uses for the full role list. Only the nesting level tells them apart.
	      if ( cRole.getRoles() != null && cRole.getRoles().size() > 0 )
	      {
	          serializer.startTag(NAMESPACE, "roles" );
	          Iterator iter = cRole.getRoles().iterator();
	          while ( iter.hasNext() )
	          {
	              String role = (String) iter.next();
	              serializer.startTag(NAMESPACE, "role" ).text( role ).endTag(NAMESPACE, "role" );
	          }
	          serializer.endTag(NAMESPACE, "roles" );
	      }

	      serializer.endTag(NAMESPACE, tagName );
	  }
  }

  /**
   * Fields are written in the order id, name, password, status and email, followed by the user's
   * role ids.
   */
  private void writeCUser( CUser cUser, String tagName, XmlSerializer serializer )
    throws IOException
  {
	  if ( cUser != null )
	  {
	      serializer.startTag(NAMESPACE, tagName );
	      if ( cUser.getId() != null )
	      {
	          serializer.startTag(NAMESPACE, "id" ).text( cUser.getId() ).endTag(NAMESPACE, "id" );
	      }

	      if ( cUser.getName() != null )
	      {
	          serializer.startTag(NAMESPACE, "name" ).text( cUser.getName() ).endTag(NAMESPACE, "name" );
	      }

	      if ( cUser.getPassword() != null )
	      {
	          serializer.startTag(NAMESPACE, "password" ).text( cUser.getPassword() ).endTag(NAMESPACE, "password" );
	      }

	      if ( cUser.getStatus() != null )
	      {
	          serializer.startTag(NAMESPACE, "status" ).text( cUser.getStatus() ).endTag(NAMESPACE, "status" );
	      }

	      if ( cUser.getEmail() != null )
	      {
	          serializer.startTag(NAMESPACE, "email" ).text( cUser.getEmail() ).endTag(NAMESPACE, "email" );
	      }

	      if ( cUser.getRoles() != null && cUser.getRoles().size() > 0 )
	      {
	          serializer.startTag(NAMESPACE, "roles" );
	          Iterator iter = cUser.getRoles().iterator();
	          while ( iter.hasNext() )
	          {
	              String role = (String) iter.next();
	              serializer.startTag(NAMESPACE, "role" ).text( role ).endTag(NAMESPACE, "role" );
	          }
	          serializer.endTag(NAMESPACE, "roles" );
	      }

	      serializer.endTag(NAMESPACE, tagName );
	  }
  }

  /**
   * Calling the configuration's list getters here replaces any null list field with an empty
   * ArrayList, so writing can change the object passed in.
   */
  private void writeConfiguration( Configuration configuration, String tagName, XmlSerializer serializer )
    throws IOException
  {
	  if ( configuration != null )
	  {
	      // Example shape:
	      // <security><version>2.0.0</version><users>…</users><roles>…</roles><privileges>…</privileges></security>,
	      // with each section left out when its list is empty.
	      serializer.startTag(NAMESPACE, tagName );
	      if ( configuration.getVersion() != null )
	      {
	          serializer.startTag(NAMESPACE, "version" ).text( configuration.getVersion() ).endTag(NAMESPACE, "version" );
	      }

	      if ( configuration.getUsers() != null && configuration.getUsers().size() > 0 )
	      {
	          serializer.startTag(NAMESPACE, "users" );
	          Iterator iter = configuration.getUsers().iterator();
	          while ( iter.hasNext() )
	          {
	              // Every entry of the untyped users list must be a CUser. Any other object fails
	              // this cast with ClassCastException.
	              CUser o = (CUser) iter.next();
	              writeCUser( o, "user", serializer );
	          }
	          serializer.endTag(NAMESPACE, "users" );
	      }

	      if ( configuration.getRoles() != null && configuration.getRoles().size() > 0 )
	      {
	          serializer.startTag(NAMESPACE, "roles" );
	          Iterator iter = configuration.getRoles().iterator();
	          while ( iter.hasNext() )
	          {
	              CRole o = (CRole) iter.next();
	              writeCRole( o, "role", serializer );
	          }
	          serializer.endTag(NAMESPACE, "roles" );
	      }

	      if ( configuration.getPrivileges() != null && configuration.getPrivileges().size() > 0 )
	      {
	          serializer.startTag(NAMESPACE, "privileges" );
	          Iterator iter = configuration.getPrivileges().iterator();
	          while ( iter.hasNext() )
	          {
	              CPrivilege o = (CPrivilege) iter.next();
	              writeCPrivilege( o, "privilege", serializer );
	          }
	          serializer.endTag(NAMESPACE, "privileges" );
	      }

	      serializer.endTag(NAMESPACE, tagName );
	  }
  }
}
