/*
 * Turns a Configuration into an XML document through the plexus XmlPull serializer. write sets up
 * the serializer, opens the document with the configuration's encoding, and hands off to
 * writeConfiguration under the root tag "nexusSecurity". writeConfiguration wraps each non-empty
 * list in a plural container element and calls one per-type method for each entry. Each per-type
 * method opens the given tag, writes one child element for each field that is set, in a fixed
 * order, and then closes the tag. A null element writes nothing at all. NAMESPACE is never
 * assigned, so it stays null and every tag is written without a namespace.
 */
package org.sonatype.nexus.configuration.security.model.io.xpp3;

import org.sonatype.nexus.configuration.security.model.CApplicationPrivilege;
import org.sonatype.nexus.configuration.security.model.CPrivilege;
import org.sonatype.nexus.configuration.security.model.CRepoTargetPrivilege;
import org.sonatype.nexus.configuration.security.model.CRole;
import org.sonatype.nexus.configuration.security.model.CUser;
import org.sonatype.nexus.configuration.security.model.Configuration;

/**
 * Class NexusSecurityConfigurationXpp3Writer.
 */
public class NexusSecurityConfigurationXpp3Writer
{

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private String NAMESPACE;

      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method write
     * 
     * @param configuration
     * @param writer
     * @throws java.io.IOException
     */
    public void write( java.io.Writer writer, Configuration configuration )
        throws java.io.IOException
    {
        // A new serializer is built on each call, so separate write calls share no serializer
        // state; the only field, NAMESPACE, is read but never written.
        org.codehaus.plexus.util.xml.pull.XmlSerializer serializer = new org.codehaus.plexus.util.xml.pull.MXSerializer();
        // Two-space indentation and "\n" line separators: a user nested in users in the root is
        // indented by four spaces.
        serializer.setProperty( "http://xmlpull.org/v1/doc/properties.html#serializer-indentation", "  " );
        serializer.setProperty( "http://xmlpull.org/v1/doc/properties.html#serializer-line-separator", "\n" );
        serializer.setOutput( writer );
        // The encoding comes from the model, "UTF-8" unless it was changed; the null standalone
        // argument leaves the standalone attribute out of the XML declaration.
        serializer.startDocument( configuration.getModelEncoding(), null );
        writeConfiguration( configuration, "nexusSecurity", serializer );        
        // endDocument closes any open tags and flushes the output; the writer itself is not closed
        // here, so the caller still owns it.
        serializer.endDocument();
    } //-- void write( java.io.Writer, Configuration )

    /**
     * Method writeCApplicationPrivilege
     * 
     * @param element
     * @param tagName
     * @param serializer
     * @throws java.io.IOException
     */
    private void writeCApplicationPrivilege( CApplicationPrivilege element, String tagName, org.codehaus.plexus.util.xml.pull.XmlSerializer serializer )
        throws java.io.IOException
    {
        // A null element produces no tag, not even an empty one, so a null list entry simply
        // disappears from the output.
        if ( element != null )
        {
            serializer.startTag( NAMESPACE, tagName );
            // permission comes first, then the fields shared with CPrivilege in the order id,
            // name, description, method.
            if ( element.getPermission() != null )
            {
                serializer.startTag( NAMESPACE, "permission" ).text( element.getPermission() ).endTag( NAMESPACE, "permission" );
            }    
            
            if ( element.getId() != null )
            {
                serializer.startTag( NAMESPACE, "id" ).text( element.getId() ).endTag( NAMESPACE, "id" );
            }    
            
            if ( element.getName() != null )
            {
                serializer.startTag( NAMESPACE, "name" ).text( element.getName() ).endTag( NAMESPACE, "name" );
            }    
            
            if ( element.getDescription() != null )
            {
                serializer.startTag( NAMESPACE, "description" ).text( element.getDescription() ).endTag( NAMESPACE, "description" );
            }    
            
            if ( element.getMethod() != null )
            {
                serializer.startTag( NAMESPACE, "method" ).text( element.getMethod() ).endTag( NAMESPACE, "method" );
            }    
            serializer.endTag( NAMESPACE, tagName );
        }    
    } //-- void writeCApplicationPrivilege( CApplicationPrivilege, String, org.codehaus.plexus.util.xml.pull.XmlSerializer )

    /**
     * Method writeCPrivilege
     * 
     * @param element
     * @param tagName
     * @param serializer
     * @throws java.io.IOException
     */
    private void writeCPrivilege( CPrivilege element, String tagName, org.codehaus.plexus.util.xml.pull.XmlSerializer serializer )
        throws java.io.IOException
    {
        // Writes only the four shared privilege fields, so subclass fields such as permission or
        // repositoryId would not appear through this method.
        if ( element != null )
        {
            serializer.startTag( NAMESPACE, tagName );
            if ( element.getId() != null )
            {
                serializer.startTag( NAMESPACE, "id" ).text( element.getId() ).endTag( NAMESPACE, "id" );
            }    
            
            if ( element.getName() != null )
            {
                serializer.startTag( NAMESPACE, "name" ).text( element.getName() ).endTag( NAMESPACE, "name" );
            }    
            
            if ( element.getDescription() != null )
            {
                serializer.startTag( NAMESPACE, "description" ).text( element.getDescription() ).endTag( NAMESPACE, "description" );
            }    
            
            if ( element.getMethod() != null )
            {
                serializer.startTag( NAMESPACE, "method" ).text( element.getMethod() ).endTag( NAMESPACE, "method" );
            }    
            serializer.endTag( NAMESPACE, tagName );
        }    
    } //-- void writeCPrivilege( CPrivilege, String, org.codehaus.plexus.util.xml.pull.XmlSerializer )

    /**
     * Method writeCRepoTargetPrivilege
     * 
     * @param element
     * @param tagName
     * @param serializer
     * @throws java.io.IOException
     */
    private void writeCRepoTargetPrivilege( CRepoTargetPrivilege element, String tagName, org.codehaus.plexus.util.xml.pull.XmlSerializer serializer )
        throws java.io.IOException
    {
        if ( element != null )
        {
            serializer.startTag( NAMESPACE, tagName );
            // The three repository fields come first, ahead of the shared id, name, description
            // and method, and each is left out when null.
            if ( element.getRepositoryTargetId() != null )
            {
                serializer.startTag( NAMESPACE, "repositoryTargetId" ).text( element.getRepositoryTargetId() ).endTag( NAMESPACE, "repositoryTargetId" );
            }    
            
            if ( element.getRepositoryId() != null )
            {
                serializer.startTag( NAMESPACE, "repositoryId" ).text( element.getRepositoryId() ).endTag( NAMESPACE, "repositoryId" );
            }    
            
            if ( element.getGroupId() != null )
            {
                serializer.startTag( NAMESPACE, "groupId" ).text( element.getGroupId() ).endTag( NAMESPACE, "groupId" );
            }    
            
            if ( element.getId() != null )
            {
                serializer.startTag( NAMESPACE, "id" ).text( element.getId() ).endTag( NAMESPACE, "id" );
            }    
            
            if ( element.getName() != null )
            {
                serializer.startTag( NAMESPACE, "name" ).text( element.getName() ).endTag( NAMESPACE, "name" );
            }    
            
            if ( element.getDescription() != null )
            {
                serializer.startTag( NAMESPACE, "description" ).text( element.getDescription() ).endTag( NAMESPACE, "description" );
            }    
            
            if ( element.getMethod() != null )
            {
                serializer.startTag( NAMESPACE, "method" ).text( element.getMethod() ).endTag( NAMESPACE, "method" );
            }    
            serializer.endTag( NAMESPACE, tagName );
        }    
    } //-- void writeCRepoTargetPrivilege( CRepoTargetPrivilege, String, org.codehaus.plexus.util.xml.pull.XmlSerializer )

    /**
     * Method writeCRole
     * 
     * @param element
     * @param tagName
     * @param serializer
     * @throws java.io.IOException
     */
    private void writeCRole( CRole element, String tagName, org.codehaus.plexus.util.xml.pull.XmlSerializer serializer )
        throws java.io.IOException
    {
        if ( element != null )
        {
            serializer.startTag( NAMESPACE, tagName );
            if ( element.getId() != null )
            {
                serializer.startTag( NAMESPACE, "id" ).text( element.getId() ).endTag( NAMESPACE, "id" );
            }    
            
            if ( element.getName() != null )
            {
                serializer.startTag( NAMESPACE, "name" ).text( element.getName() ).endTag( NAMESPACE, "name" );
            }    
            
            if ( element.getDescription() != null )
            {
                serializer.startTag( NAMESPACE, "description" ).text( element.getDescription() ).endTag( NAMESPACE, "description" );
            }    
            
            // sessionTimeout is numeric, so 0 stands for unset: a value of 30 writes
            // <sessionTimeout>30</sessionTimeout>, while 0 writes no element at all.
            if ( element.getSessionTimeout() != 0 )
            {
                serializer.startTag( NAMESPACE, "sessionTimeout" ).text( String.valueOf( element.getSessionTimeout() ) ).endTag( NAMESPACE, "sessionTimeout" );
            }    
            
            // The wrapper element appears only for a non-empty list, so an empty list and a null
            // list both leave no privileges element.
            if ( ( element.getPrivileges() != null ) && ( element.getPrivileges().size() > 0 ) )
            {
                serializer.startTag( NAMESPACE, "privileges" );
                for ( java.util.Iterator iter = element.getPrivileges().iterator(); iter.hasNext(); )
                {
                    // Entries are cast to String, so any other type in the list throws
                    // ClassCastException in the middle of the document.
                    String o = (String) iter.next();
                    serializer.startTag( NAMESPACE, "privilege" ).text( o ).endTag( NAMESPACE, "privilege" );
                }
                serializer.endTag( NAMESPACE, "privileges" );
            }    
            
            // Role references are nested as plain strings, each in its own role element under
            // roles.
            if ( ( element.getRoles() != null ) && ( element.getRoles().size() > 0 ) )
            {
                serializer.startTag( NAMESPACE, "roles" );
                for ( java.util.Iterator iter = element.getRoles().iterator(); iter.hasNext(); )
                {
                    String o = (String) iter.next();
                    serializer.startTag( NAMESPACE, "role" ).text( o ).endTag( NAMESPACE, "role" );
                }
                serializer.endTag( NAMESPACE, "roles" );
            }    
            serializer.endTag( NAMESPACE, tagName );
        }    
    } //-- void writeCRole( CRole, String, org.codehaus.plexus.util.xml.pull.XmlSerializer )

    /**
     * Method writeCUser
     * 
     * @param element
     * @param tagName
     * @param serializer
     * @throws java.io.IOException
     */
    private void writeCUser( CUser element, String tagName, org.codehaus.plexus.util.xml.pull.XmlSerializer serializer )
        throws java.io.IOException
    {
        if ( element != null )
        {
            serializer.startTag( NAMESPACE, tagName );
            if ( element.getUserId() != null )
            {
                serializer.startTag( NAMESPACE, "userId" ).text( element.getUserId() ).endTag( NAMESPACE, "userId" );
            }    
            
            if ( element.getName() != null )
            {
                serializer.startTag( NAMESPACE, "name" ).text( element.getName() ).endTag( NAMESPACE, "name" );
            }    
            
            // The password is written as whatever string the model holds; nothing here changes it.
            if ( element.getPassword() != null )
            {
                serializer.startTag( NAMESPACE, "password" ).text( element.getPassword() ).endTag( NAMESPACE, "password" );
            }    
            
            if ( element.getStatus() != null )
            {
                serializer.startTag( NAMESPACE, "status" ).text( element.getStatus() ).endTag( NAMESPACE, "status" );
            }    
            
            if ( element.getEmail() != null )
            {
                serializer.startTag( NAMESPACE, "email" ).text( element.getEmail() ).endTag( NAMESPACE, "email" );
            }    
            
            // As with role privileges, the roles wrapper is written only when the list has at
            // least one entry, and each entry must be a String.
            if ( ( element.getRoles() != null ) && ( element.getRoles().size() > 0 ) )
            {
                serializer.startTag( NAMESPACE, "roles" );
                for ( java.util.Iterator iter = element.getRoles().iterator(); iter.hasNext(); )
                {
                    String o = (String) iter.next();
                    serializer.startTag( NAMESPACE, "role" ).text( o ).endTag( NAMESPACE, "role" );
                }
                serializer.endTag( NAMESPACE, "roles" );
            }    
            serializer.endTag( NAMESPACE, tagName );
        }    
    } //-- void writeCUser( CUser, String, org.codehaus.plexus.util.xml.pull.XmlSerializer )

    /**
     * Method writeConfiguration
     * 
     * @param element
     * @param tagName
     * @param serializer
     * @throws java.io.IOException
     */
    private void writeConfiguration( Configuration element, String tagName, org.codehaus.plexus.util.xml.pull.XmlSerializer serializer )
        throws java.io.IOException
    {
        // The sections are written in a fixed order: version, users, roles,
        // repositoryTargetPrivileges, applicationPrivileges.
        if ( element != null )
        {
            serializer.startTag( NAMESPACE, tagName );
            if ( element.getVersion() != null )
            {
                serializer.startTag( NAMESPACE, "version" ).text( element.getVersion() ).endTag( NAMESPACE, "version" );
            }    
            
            // The Configuration getters never return null because of lazy creation, so the size
            // test is what decides; for example, two users give
            // <users><user>…</user><user>…</user></users>.
            if ( ( element.getUsers() != null ) && ( element.getUsers().size() > 0 ) )
            {
                serializer.startTag( NAMESPACE, "users" );
                for ( java.util.Iterator iter = element.getUsers().iterator(); iter.hasNext(); )
                {
                    // A non-CUser entry, possible through setUsers, throws ClassCastException at
                    // this cast.
                    CUser o = (CUser) iter.next();
                    writeCUser( o, "user", serializer );
                }
                serializer.endTag( NAMESPACE, "users" );
            }    
            
            // These are full CRole elements, not the string role references written inside a user.
            if ( ( element.getRoles() != null ) && ( element.getRoles().size() > 0 ) )
            {
                serializer.startTag( NAMESPACE, "roles" );
                for ( java.util.Iterator iter = element.getRoles().iterator(); iter.hasNext(); )
                {
                    CRole o = (CRole) iter.next();
                    writeCRole( o, "role", serializer );
                }
                serializer.endTag( NAMESPACE, "roles" );
            }    
            
            // Each entry is written by writeCRepoTargetPrivilege under the singular tag
            // repositoryTargetPrivilege.
            if ( ( element.getRepositoryTargetPrivileges() != null ) && ( element.getRepositoryTargetPrivileges().size() > 0 ) )
            {
                serializer.startTag( NAMESPACE, "repositoryTargetPrivileges" );
                for ( java.util.Iterator iter = element.getRepositoryTargetPrivileges().iterator(); iter.hasNext(); )
                {
                    CRepoTargetPrivilege o = (CRepoTargetPrivilege) iter.next();
                    writeCRepoTargetPrivilege( o, "repositoryTargetPrivilege", serializer );
                }
                serializer.endTag( NAMESPACE, "repositoryTargetPrivileges" );
            }    
            
            // Application privileges are written last, each as an applicationPrivilege element.
            if ( ( element.getApplicationPrivileges() != null ) && ( element.getApplicationPrivileges().size() > 0 ) )
            {
                serializer.startTag( NAMESPACE, "applicationPrivileges" );
                for ( java.util.Iterator iter = element.getApplicationPrivileges().iterator(); iter.hasNext(); )
                {
                    CApplicationPrivilege o = (CApplicationPrivilege) iter.next();
                    writeCApplicationPrivilege( o, "applicationPrivilege", serializer );
                }
                serializer.endTag( NAMESPACE, "applicationPrivileges" );
            }    
            // The root tag is closed only after every section has been written, so an exception
            // partway through leaves the document unfinished.
            serializer.endTag( NAMESPACE, tagName );
        }    
    } //-- void writeConfiguration( Configuration, String, org.codehaus.plexus.util.xml.pull.XmlSerializer )


}
