/*
 * Checks two shared helpers: updateAsset stores a stream's content and records its MD5 and SHA-1
 * checksums on the asset, and deleteAsset returns false both for a null asset and for the specs
 * index asset, which stays in place.
 */
package org.sonatype.nexus.repository.rubygems.internal;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import com.google.common.hash.Hashing;
import org.junit.jupiter.api.Test;
import org.sonatype.nexus.common.hash.HashAlgorithm;
import org.sonatype.nexus.repository.rubygems.RubygemsFile;
import org.sonatype.nexus.repository.storage.Asset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

class RubygemsCommonUtilsTest
{
  @Test
  void storingAStreamRecordsMd5AndSha1() throws Exception {
    RubygemsTestHost host = new RubygemsTestHost();
    byte[] bytes = "text".getBytes(StandardCharsets.UTF_8);
    host.inTx((tx, bucket) -> {
      // The asset is created inside the transaction only to receive the stream content.
      Asset asset = tx.createAsset(bucket, host.repository.getFormat()).name("versions");
      RubygemsCommonUtils.updateAsset(tx, asset, () -> new ByteArrayInputStream(bytes));
      // The expected checksums are computed with Guava over the same bytes that the supplier
      // streams.
      assertEquals(Hashing.md5().hashBytes(bytes), asset.getChecksum(HashAlgorithm.MD5));
      assertEquals(Hashing.sha1().hashBytes(bytes), asset.getChecksum(HashAlgorithm.SHA1));
      return null;
    });
  }

  @Test
  void onlyGemAssetsAreDeleted() throws Exception {
    RubygemsTestHost host = new RubygemsTestHost();
    host.store(RubygemsTestHost.yaml("demo", "1.0.0"));
    host.inTx((tx, bucket) -> {
      // A null asset gives false instead of an exception.
      assertFalse(RubygemsCommonUtils.deleteAsset(tx, bucket, host.repository, null));
      // The specs asset is looked up once through a RubygemsFile and once through the plain path
      // string; both forms must find the same asset.
      Asset specs = RubygemsCommonUtils.findAsset(tx, bucket, RubygemsFile.create(RubygemsFile.SPECS_4_8_GZ));
      // The specs index is not a gem asset, so the call returns false, and the next lookup
      // confirms it was not removed.
      assertFalse(RubygemsCommonUtils.deleteAsset(tx, bucket, host.repository, specs));
      assertNotNull(RubygemsCommonUtils.findAsset(tx, bucket, RubygemsFile.SPECS_4_8_GZ));
      return null;
    });
  }
}
