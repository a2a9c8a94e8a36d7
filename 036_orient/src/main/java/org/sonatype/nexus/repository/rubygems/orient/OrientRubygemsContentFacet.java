package org.sonatype.nexus.repository.rubygems.orient;

import java.io.IOException;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.sonatype.nexus.repository.Facet;
import org.sonatype.nexus.repository.rubygems.GemCoordinate;
import org.sonatype.nexus.repository.rubygems.RubygemsFile;
import org.sonatype.nexus.repository.storage.Asset;
import org.sonatype.nexus.repository.storage.AssetBlob;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.Payload;
import org.sonatype.nexus.repository.view.payloads.TempBlob;

/**
 * The content of a rubygems repository on the orient storage. Every method works in the caller's unit of work.
 */
@Facet.Exposed
public interface OrientRubygemsContentFacet
    extends Facet
{
  @Nullable
  Content get(RubygemsFile file) throws IOException;

  /**
   * @return whether the file existed
   */
  boolean delete(RubygemsFile file) throws IOException;

  Content putRubygemsFile(RubygemsFile file, Payload payload) throws IOException;

  /**
   * The gem files of every version of the named gem.
   */
  Stream<Asset> getGemsByName(String gemName);

  /**
   * Stores a gem with its gemspec, specs index entry and Bundler API entry.
   */
  Asset hardlinkPutGem(GemCoordinate coordinate, TempBlob tempBlob) throws IOException;

  /**
   * Stores a gem whose blob was already ingested, with its gemspec, specs index entry and Bundler API entry.
   */
  Asset hardlinkPutGem(GemCoordinate coordinate, AssetBlob assetBlob) throws IOException;
}
