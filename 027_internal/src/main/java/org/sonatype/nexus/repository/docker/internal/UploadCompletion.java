package org.sonatype.nexus.repository.docker.internal;

/**
 * Holds the location, digest and range of a finished upload. All three are stored as given,
 * unchecked.
 */
public class UploadCompletion
{
  private final String location;

  private final String digest;

  private final String range;

  public UploadCompletion(final String location, final String digest, final String range) {
    this.location = location;
    this.digest = digest;
    this.range = range;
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
