package org.sonatype.nexus.repository.docker.internal.datastore.store;

/**
 * The foreign-layer URLs (a JSON array) recorded for a digest.
 */
public class DockerForeignLayersData
{
  private String digest;

  private String urls;

  public String getDigest() {
    return digest;
  }

  public void setDigest(final String digest) {
    this.digest = digest;
  }

  public String getUrls() {
    return urls;
  }

  public void setUrls(final String urls) {
    this.urls = urls;
  }
}
