// Stand-in for the repository-manager core: the answer to a component upload.
package org.sonatype.nexus.repository.upload;

public class UploadResponse
{
}
