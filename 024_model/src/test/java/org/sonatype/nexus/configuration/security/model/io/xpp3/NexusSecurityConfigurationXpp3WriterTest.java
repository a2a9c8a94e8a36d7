/*
 * Checks the exact XML the security configuration writer produces, by writing a model into an
 * in-memory string and comparing it with fixed text. One case fills in a user, a role, a
 * repository target privilege and an application privilege; the other writes an untouched
 * Configuration.
 */
package org.sonatype.nexus.configuration.security.model.io.xpp3;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringWriter;

import org.junit.jupiter.api.Test;
import org.sonatype.nexus.configuration.security.model.CApplicationPrivilege;
import org.sonatype.nexus.configuration.security.model.CRepoTargetPrivilege;
import org.sonatype.nexus.configuration.security.model.CRole;
import org.sonatype.nexus.configuration.security.model.CUser;
import org.sonatype.nexus.configuration.security.model.Configuration;

class NexusSecurityConfigurationXpp3WriterTest
{
    /**
     * Collects the writer's output in a StringWriter so the tests can compare text; any exception
     * from the writer propagates and fails the test.
     */
    private static String write( Configuration configuration )
        throws Exception
    {
        StringWriter out = new StringWriter();
        new NexusSecurityConfigurationXpp3Writer().write( out, configuration );
        return out.toString();
    }

    /**
     * The expected text sets several rules. Unset fields such as password, email and description
     * are left out, and so is the model encoding. Sections follow a fixed order: version, users,
     * roles, repository target privileges, application privileges. For each privilege subclass,
     * its own fields (repositoryTargetId and groupId, or permission) come before the inherited id,
     * name and method.
     */
    @Test
    void writesSecurityFileWithOwnFieldsFirst()
        throws Exception
    {
        Configuration configuration = new Configuration();
        configuration.setVersion( Configuration.MODEL_VERSION );
        CUser user = new CUser();
        user.setUserId( "admin" );
        user.setName( "Administrator" );
        user.getRoles().add( "admin" );
        configuration.addUser( user );
        CRole role = new CRole();
        role.setId( "admin" );
        role.setSessionTimeout( 60 );
        role.getPrivileges().add( "all-read" );
        configuration.addRole( role );
        CRepoTargetPrivilege target = new CRepoTargetPrivilege();
        target.setId( "all-read" );
        target.setMethod( "read" );
        target.setRepositoryTargetId( "all" );
        target.setGroupId( "public" );
        configuration.addRepositoryTargetPrivilege( target );
        CApplicationPrivilege application = new CApplicationPrivilege();
        application.setId( "status-read" );
        application.setName( "Status" );
        application.setPermission( "status:read" );
        configuration.addApplicationPrivilege( application );

        // trim() drops trailing whitespace such as a final newline, so only the document itself is
        // compared. The version element requires MODEL_VERSION to be written as 1.0.0.
        assertEquals( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<nexusSecurity>\n"
            + "  <version>1.0.0</version>\n"
            + "  <users>\n"
            + "    <user>\n"
            + "      <userId>admin</userId>\n"
            + "      <name>Administrator</name>\n"
            + "      <roles>\n"
            + "        <role>admin</role>\n"
            + "      </roles>\n"
            + "    </user>\n"
            + "  </users>\n"
            + "  <roles>\n"
            + "    <role>\n"
            + "      <id>admin</id>\n"
            + "      <sessionTimeout>60</sessionTimeout>\n"
            + "      <privileges>\n"
            + "        <privilege>all-read</privilege>\n"
            + "      </privileges>\n"
            + "    </role>\n"
            + "  </roles>\n"
            + "  <repositoryTargetPrivileges>\n"
            + "    <repositoryTargetPrivilege>\n"
            + "      <repositoryTargetId>all</repositoryTargetId>\n"
            + "      <groupId>public</groupId>\n"
            + "      <id>all-read</id>\n"
            + "      <method>read</method>\n"
            + "    </repositoryTargetPrivilege>\n"
            + "  </repositoryTargetPrivileges>\n"
            + "  <applicationPrivileges>\n"
            + "    <applicationPrivilege>\n"
            + "      <permission>status:read</permission>\n"
            + "      <id>status-read</id>\n"
            + "      <name>Status</name>\n"
            + "    </applicationPrivilege>\n"
            + "  </applicationPrivileges>\n"
            + "</nexusSecurity>", write( configuration ).trim() );
    }

    /**
     * With no version and no entries, the root is written as a self-closing element, and no empty
     * wrapper elements appear.
     */
    @Test
    void freshConfigurationWritesEmptyRoot()
        throws Exception
    {
        assertEquals( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<nexusSecurity />", write( new Configuration() ).trim() );
    }
}
