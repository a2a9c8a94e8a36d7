package org.sonatype.nexus.repository.rubygems;

import com.google.common.hash.HashCode;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import javax.validation.constraints.NotNull;

import org.sonatype.nexus.common.collect.AttributesMap;
import org.sonatype.nexus.common.hash.HashAlgorithm;
import org.sonatype.nexus.repository.Facet;
import org.sonatype.nexus.repository.storage.TempBlob;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.Payload;

/**
 * Content facet for Rubygems
 */
@Facet.Exposed
public interface RubygemsContentFacet
    extends Facet
{
  /**
   * Retrieves the content of a file given in the path
   */
  @Nullable
  Content get(final RubygemsFile path) throws IOException;

  /**
   * Retrieves a filetype and collects metadata
   */
  @Nullable
  Content getOrCreateSpecsIndex(final RubygemsFile path) throws IOException;

  /**
   * Puts a gem into the repository
   *
   * @param gem, the gem to put in
   * @param content, the payload to put into the repository
   */
  void putGem(@Nullable final GemCoordinate gem, @NotNull final Payload content) throws IOException;

  /**
   * Stores a rubygems file from the given local path with its content type, attributes, hashes and size.
   */
  void putRubygemsFile(RubygemsFile path,
                       Path assetPath,
                       String declaredContentType,
                       AttributesMap attributes,
                       Map<HashAlgorithm, HashCode> hashes,
                       long size
  ) throws IOException;

  /**
   * Stores a rubygems file whose content is already held in a temp blob. Unlike the path overload,
   * no hashes or size are passed in, so whatever the blob carries is used. The content type and
   * attributes are passed through as given.
   */
  void putRubygemsFile(RubygemsFile path,
                       TempBlob tempBlob,
                       String declaredContentType,
                       AttributesMap attributes
  ) throws IOException;

  /**
   * Retrieve gem dependencies
   */
  Content getBundlerApiDependencies(@Nullable List<String> gemNames) throws IOException;

  /**
   * Deletes all assets of a file
   */
  boolean delete(final RubygemsFile path) throws IOException;
}
