/*
 * Adds a permission string to the inherited privilege fields; the writer test expects this own
 * field to be written before the inherited id and name.
 */
package org.sonatype.nexus.configuration.security.model;

import java.io.Serializable;

public class CApplicationPrivilege
    extends CPrivilege
    implements Serializable
{
    private String permission;

    public String getPermission()
    {
        return this.permission;
    }

    public void setPermission( String permission )
    {
        this.permission = permission;
    }
}
