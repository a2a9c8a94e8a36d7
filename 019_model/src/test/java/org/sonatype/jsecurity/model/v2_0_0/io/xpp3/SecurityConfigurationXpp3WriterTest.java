/*
 * Builds security configurations in memory, writes them through the XPP3 writer to a string and
 * compares the XML text. One case fills a user, a role and a privilege, then checks element order
 * and names. The other checks that an empty configuration, unset fields, a zero session timeout
 * and a removed user produce no elements.
 */
package org.sonatype.jsecurity.model.v2_0_0.io.xpp3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;

import org.junit.jupiter.api.Test;
import org.sonatype.jsecurity.model.v2_0_0.CPrivilege;
import org.sonatype.jsecurity.model.v2_0_0.CProperty;
import org.sonatype.jsecurity.model.v2_0_0.CRole;
import org.sonatype.jsecurity.model.v2_0_0.CUser;
import org.sonatype.jsecurity.model.v2_0_0.Configuration;

class SecurityConfigurationXpp3WriterTest
{
    private static String write( Configuration configuration )
        throws Exception
    {
        StringWriter out = new StringWriter();
        new SecurityConfigurationXpp3Writer().write( out, configuration );
        // Drops each newline together with the indentation after it, so the expected XML can be
        // written on one line. Whitespace that follows a newline inside a text value would be
        // dropped too.
        return out.toString().replaceAll( "\n\\s*", "" );
    }

    @Test
    void writesUsersRolesAndPrivileges()
        throws Exception
    {
        Configuration configuration = new Configuration();
        // The output's version element carries this constant, which appears as 2.0.0 in the
        // expected text.
        configuration.setVersion( Configuration.MODEL_VERSION );
        CUser user = new CUser();
        user.setId( "admin" );
        user.setEmail( "admin@mail.example" );
        user.getRoles().add( "admin" );
        configuration.addUser( user );
        CRole role = new CRole();
        role.setId( "admin" );
        role.setSessionTimeout( 60 );
        role.getPrivileges().add( "p1" );
        configuration.addRole( role );
        CPrivilege privilege = new CPrivilege();
        privilege.setId( "p1" );
        privilege.setType( "method" );
        CProperty property = new CProperty();
        property.setKey( "method" );
        property.setValue( "read" );
        privilege.getProperties().add( property );
        configuration.addPrivilege( privilege );

        // Users, roles and privileges appear in that order. Unset fields such as name,
        // description, password and status produce no element.
        assertEquals( "<?xml version=\"1.0\" encoding=\"UTF-8\"?><security><version>2.0.0</version>"
            + "<users><user><id>admin</id><email>admin@mail.example</email><roles><role>admin</role></roles></user></users>"
            + "<roles><role><id>admin</id><sessionTimeout>60</sessionTimeout><privileges><privilege>p1</privilege></privileges></role></roles>"
            + "<privileges><privilege><id>p1</id><type>method</type>"
            + "<properties><property><key>method</key><value>read</value></property></properties></privilege></privileges>"
            + "</security>", write( configuration ) );
    }

    @Test
    void leavesOutDefaultsAndRemovedUsers()
        throws Exception
    {
        Configuration configuration = new Configuration();
        // endsWith skips the XML declaration. An empty configuration writes a self-closing
        // security element.
        assertTrue( write( configuration ).endsWith( "<security />" ), write( configuration ) );

        CRole role = new CRole();
        role.setId( "r" );
        configuration.addRole( role );
        CUser user = new CUser();
        configuration.addUser( user );
        // The user is added and then removed, so the user list is empty again and no users element
        // is written.
        configuration.removeUser( user );

        String xml = write( configuration );
        assertTrue( xml.endsWith( "<security><roles><role><id>r</id></role></roles></security>" ), xml );
        assertFalse( xml.contains( "sessionTimeout" ), xml );
    }
}
