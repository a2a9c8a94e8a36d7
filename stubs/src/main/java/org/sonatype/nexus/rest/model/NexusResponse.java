// Stand-in for the host's REST model base of every list response: it holds no property, so it adds no element.
package org.sonatype.nexus.rest.model;

import java.io.Serializable;

public abstract class NexusResponse
    implements Serializable
{
}
