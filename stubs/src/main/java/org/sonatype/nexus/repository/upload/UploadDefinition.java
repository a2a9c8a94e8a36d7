// Stand-in for the repository-manager core: what the host's upload API offers for a format.
package org.sonatype.nexus.repository.upload;

public class UploadDefinition
{
  private final String format;

  private final boolean multipleUpload;

  public UploadDefinition(final String format, final boolean multipleUpload) {
    this.format = format;
    this.multipleUpload = multipleUpload;
  }

  public String getFormat() {
    return format;
  }

  public boolean isMultipleUpload() {
    return multipleUpload;
  }
}
