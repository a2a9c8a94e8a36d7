// Stand-in for the repository-manager core: a component upload request.
package org.sonatype.nexus.repository.upload;

public class ComponentUpload
{
}
