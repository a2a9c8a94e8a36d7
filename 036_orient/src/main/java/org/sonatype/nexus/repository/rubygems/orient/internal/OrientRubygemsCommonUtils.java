package org.sonatype.nexus.repository.rubygems.orient.internal;

import java.util.Arrays;
import java.util.List;

import org.sonatype.nexus.blobstore.api.Blob;
import org.sonatype.nexus.common.hash.HashAlgorithm;
import org.sonatype.nexus.repository.storage.Asset;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.payloads.BlobPayload;

/**
 * Functions shared by the orient rubygems upload handler and content facet.
 */
public class OrientRubygemsCommonUtils
{
  /**
   * Digests computed for stored gems and compact index files.
   */
  public static final List<HashAlgorithm> HASH_ALGORITHMS =
      Arrays.asList(HashAlgorithm.MD5, HashAlgorithm.SHA1, HashAlgorithm.SHA256);

  private OrientRubygemsCommonUtils() {}

  /**
   * The blob as content, with the asset and its checksums in the attributes.
   */
  public static Content toContent(final Asset asset, final Blob blob) {
    Content content = new Content(new BlobPayload(blob, asset.requireContentType()));
    Content.extractFromAsset(asset, HASH_ALGORITHMS, content.getAttributes());
    return content;
  }
}
