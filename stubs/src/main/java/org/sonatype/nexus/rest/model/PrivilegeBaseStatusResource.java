// Stand-in for the host's REST model bean PrivilegeBaseStatusResource: no caller reads a property of it.
package org.sonatype.nexus.rest.model;

import java.io.Serializable;

public class PrivilegeBaseStatusResource
    implements Serializable
{
}
