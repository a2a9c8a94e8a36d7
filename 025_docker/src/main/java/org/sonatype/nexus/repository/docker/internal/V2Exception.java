/*
 * Unchecked exception carrying an HTTP status and the V2Error body for the registry v2 API. Its
 * nested subclasses fix the status and error code for common failures, filling the detail with a
 * message string, the digest text or a small map.
 */
package org.sonatype.nexus.repository.docker.internal;

import com.google.common.collect.ImmutableMap;

/**
 * An error of the registry v2 API with its HTTP status.
 */
public class V2Exception
    extends RuntimeException
{
  private final int status;

  private final V2Error error;

  /**
   * error must be non-null, because its message becomes the exception message.
   */
  public V2Exception(final int status, final V2Error error) {
    super(error.getMessage());
    this.status = status;
    this.error = error;
  }

  public int getStatus() {
    return status;
  }

  public V2Error getError() {
    return error;
  }

  @Override
  public String toString() {
    return "V2Exception " + status + " " + error;
  }

  /**
   * Raised as 404 BLOB_UNKNOWN, with the digest's algorithm:hex text as the detail.
   */
  public static class BlobNotFound
      extends V2Exception
  {
    public BlobNotFound(final DockerDigest digest) {
      super(404, new V2Error("BLOB_UNKNOWN", "blob unknown to registry", digest.toString()));
    }
  }

  public static class BlobUploadUnknown
      extends V2Exception
  {
    public BlobUploadUnknown(final String message) {
      super(404, new V2Error("BLOB_UPLOAD_UNKNOWN", "blob upload unknown to registry", message));
    }
  }

  /**
   * Raised as 400; V2Handlers.requireDigest also throws it when a route digest does not parse.
   */
  public static class DigestInvalid
      extends V2Exception
  {
    public DigestInvalid(final String message) {
      super(400, new V2Error("DIGEST_INVALID", "provided digest did not match uploaded content", message));
    }
  }

  public static class ManifestInvalid
      extends V2Exception
  {
    public ManifestInvalid(final String message) {
      super(400, new V2Error("MANIFEST_INVALID", "manifest invalid", message));
    }
  }

  /**
   * The detail is a map with the keys "Name" and "Revision"; ImmutableMap.of rejects null values,
   * so name must be non-null.
   */
  public static class ManifestUnknownByDigest
      extends V2Exception
  {
    public ManifestUnknownByDigest(final String name, final DockerDigest digest) {
      super(404, new V2Error("MANIFEST_UNKNOWN", "manifest unknown",
          ImmutableMap.of("Name", name, "Revision", digest.toString())));
    }
  }

  /**
   * The detail map uses "Name" and "Tag"; a null tag makes ImmutableMap.of throw.
   */
  public static class ManifestUnknownByTag
      extends V2Exception
  {
    public ManifestUnknownByTag(final String name, final String tag) {
      super(404, new V2Error("MANIFEST_UNKNOWN", "manifest unknown", ImmutableMap.of("Name", name, "Tag", tag)));
    }
  }

  public static class NameUnknown
      extends V2Exception
  {
    /**
     * The detail map uses the lower-case key "name", unlike the manifest errors.
     */
    public NameUnknown(final String name) {
      super(404, new V2Error("NAME_UNKNOWN", "repository name not known to registry", ImmutableMap.of("name", name)));
    }
  }

  /**
   * Raised with HTTP 416, the same status V2Error.mapFromStatus maps to RANGE_INVALID.
   */
  public static class RangeInvalid
      extends V2Exception
  {
    public RangeInvalid(final String message) {
      super(416, new V2Error("RANGE_INVALID", "invalid content range", message));
    }
  }
}
