// Stand-in for the repository-manager core: marker of a REST resource that the host registers.
package org.sonatype.nexus.rest;

public interface Resource
{
}
