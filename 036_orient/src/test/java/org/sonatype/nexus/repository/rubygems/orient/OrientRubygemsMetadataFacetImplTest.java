/*
 * Walks an info file's asset through markDirty and markAsRebuilt inside one unit of work and
 * checks isStale after each step. The file is fresh before any mark, stale once marked dirty,
 * still stale when the rebuild started before the dirty mark, and fresh once the rebuild start
 * lies a second later.
 */
package org.sonatype.nexus.repository.rubygems.orient;

import java.time.OffsetDateTime;

import org.junit.jupiter.api.Test;
import org.sonatype.nexus.repository.rubygems.RubygemsFile;
import org.sonatype.nexus.repository.rubygems.orient.internal.hosted.OrientRubygemsMetadataFacet;
import org.sonatype.nexus.repository.storage.Asset;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.payloads.StringPayload;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OrientRubygemsMetadataFacetImplTest
{
  @Test
  void staleWhenMarkedDirtyAfterTheRebuildStarted() throws Exception {
    OrientRubygemsTestHost host = new OrientRubygemsTestHost(null, null);
    OrientRubygemsMetadataFacet metadata = host.repository.facet(OrientRubygemsMetadataFacet.class);
    host.inTx((tx, bucket) -> {
      Content content = host.repository.facet(OrientRubygemsContentFacet.class)
          .putRubygemsFile(RubygemsFile.create("info/demo"), new StringPayload("---\n", "text/plain"));
      assertFalse(metadata.isStale(content));

      // This time is taken before markDirty, so a rebuild said to start here begins before the
      // dirty mark.
      OffsetDateTime before = OffsetDateTime.now();
      metadata.markDirty(content.getAttributes().require(Asset.class));
      assertTrue(metadata.isStale(content));

      metadata.markAsRebuilt(content.getAttributes().require(Asset.class),
          before);
      assertTrue(metadata.isStale(content));

      metadata.markAsRebuilt(content.getAttributes().require(Asset.class),
          OffsetDateTime.now().plusSeconds(1));
      assertFalse(metadata.isStale(content));
      return null;
    });
  }
}
