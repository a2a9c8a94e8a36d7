/*
 * Immutable result of finishing an upload: where the finished item lives, its digest, the range as
 * text, and optionally its content.
 */
package org.sonatype.nexus.repository.docker.internal;

import org.sonatype.nexus.repository.view.Content;

public class UploadCompletion
{
  private final Content content;

  private final String location;

  private final String digest;

  private final String range;

  /**
   * Content is left null when only location, digest and range are reported.
   */
  public UploadCompletion(final String location, final String digest, final String range) {
    this(null, location, digest, range);
  }

  public UploadCompletion(final Content content, final String location, final String digest, final String range) {
    this.content = content;
    this.location = location;
    this.digest = digest;
    this.range = range;
  }

  public Content getContent() {
    return content;
  }

  public String getLocation() {
    return location;
  }

  public String getDigest() {
    return digest;
  }

  public String getRange() {
    return range;
  }
}
