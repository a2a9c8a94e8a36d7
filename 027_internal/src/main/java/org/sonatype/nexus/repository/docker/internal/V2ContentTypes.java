package org.sonatype.nexus.repository.docker.internal;

/**
 * Well-known content-type for Docker V2 assets.
 *
 */
class V2ContentTypes {

  /**
   * Schema1 manifest.
   */
  static final String V2_MANIFEST_SCHEMA_1 = "application/vnd.docker.distribution.manifest.v1+json";

  /**
   * Schema1 JWS (signed) manifest.
   */
  static final String V2_MANIFEST_SCHEMA_1_SIGNED = "application/vnd.docker.distribution.manifest.v1+prettyjws";

  /**
   * Schema2 manifest.
   */
  static final String V2_MANIFEST_SCHEMA_2 = "application/vnd.docker.distribution.manifest.v2+json";

  /**
   * Image layer blob.
   */
  static final String V2_BLOB_IMAGE_LAYER = "application/vnd.docker.image.rootfs.diff.tar.gzip";

  /**
   * Image metadata blob.
   */
  static final String V2_BLOB_IMAGE_METADATA = "application/vnd.docker.container.image.v1+json";

  /**
   * Holds constants only; the private constructor prevents instances.
   */
  private V2ContentTypes() { }
}
