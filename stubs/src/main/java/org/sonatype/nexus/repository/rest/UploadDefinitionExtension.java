// Stand-in for the repository-manager core: contributes fields to upload definitions.
package org.sonatype.nexus.repository.rest;

public interface UploadDefinitionExtension
{
}
