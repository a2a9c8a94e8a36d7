/*
 * Imports a demo gem file from a temporary directory through the upload handler's import path
 * inside a unit of work. A file that is not a gem gives null, a copied gem is stored with its
 * dependencies attribute, and a hard-linked gem gets its SHA256 and leaves a specs index behind.
 */
package org.sonatype.nexus.repository.rubygems.orient;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.common.hash.Hashing;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.sonatype.nexus.common.hash.HashAlgorithm;
import org.sonatype.nexus.repository.importtask.ImportFileConfiguration;
import org.sonatype.nexus.repository.storage.Asset;
import org.sonatype.nexus.repository.view.Content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OrientRubygemsImportTest
{
  @TempDir
  Path dir;

  private OrientRubygemsTestHost host;

  private File gem;

  @BeforeEach
  void setUp() throws Exception {
    host = new OrientRubygemsTestHost(null, null);
    // The gem is written under a .gem name, so the file looks like what gem build writes.
    gem = Files.write(dir.resolve("demo-1.0.0.gem"), OrientRubygemsTestHost.gem("demo", "1.0.0")).toFile();
  }

  @Test
  void otherFilesAreSkipped() throws Exception {
    File readme = Files.writeString(dir.resolve("readme.txt"), "not a gem").toFile();

    // The handler returns null for this file, and nothing is stored.
    assertNull(host.inTx((tx, bucket) -> host.handler.handle(host.repository, readme, "readme.txt")));
  }

  @Test
  void copyImportStoresTheGem() throws Exception {
    Content content = host.inTx((tx, bucket) ->
        host.handler.handle(new ImportFileConfiguration(host.repository, gem, "gems/demo-1.0.0.gem")));

    Asset asset = content.getAttributes().require(Asset.class);
    assertEquals("gems/demo-1.0.0.gem", asset.name());
    assertEquals(host.asset("gems/demo-1.0.0.gem"), asset);
    // The demo gem's one runtime dependency is recorded with ", " joined as "&".
    assertEquals("rack:>= 2&< 4", asset.formatAttributes().get("dependencies"));
  }

  @Test
  void hardLinkImportAddsTheSha256() throws Exception {
    host.inTx((tx, bucket) ->
        host.handler.handle(new ImportFileConfiguration(host.repository, gem, "gems/demo-1.0.0.gem", true)));

    Asset asset = host.asset("gems/demo-1.0.0.gem");
    assertEquals(Hashing.sha256().hashBytes(Files.readAllBytes(gem.toPath())),
        asset.getChecksum(HashAlgorithm.SHA256));
    // A readable specs.4.8.gz shows that the specs index entry was written as well.
    assertTrue(host.file("specs.4.8.gz") != null);
  }
}
