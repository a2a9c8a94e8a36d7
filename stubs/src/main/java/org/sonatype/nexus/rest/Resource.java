// Stand-in for the repository-manager core: marker of REST resources the host registers.
package org.sonatype.nexus.rest;

public interface Resource
{
}
