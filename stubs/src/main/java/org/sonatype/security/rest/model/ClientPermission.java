// Stand-in for the host's security REST model bean ClientPermission: no caller reads a property of it.
package org.sonatype.security.rest.model;

import java.io.Serializable;

public class ClientPermission
    implements Serializable
{
}
