package org.sonatype.nexus.repository.rubygems.internal.hosted;

import java.io.IOException;
import java.util.Optional;

import org.sonatype.nexus.repository.Facet;
import org.sonatype.nexus.repository.view.Content;

/**
 * The compact index file versions of a hosted repository: every gem with its versions and the MD5 of its info file.
 */
public interface VersionsHostedFacet
    extends Facet
{
  /**
   * The stored file, built when there is none.
   */
  Optional<Content> get() throws IOException;

  Content rebuild() throws IOException;

  /**
   * Rebuilds when forced or when the stored file is missing or stale.
   */
  Content rebuild(boolean force) throws IOException;

  boolean needsRebuild();
}
