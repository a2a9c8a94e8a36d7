package org.sonatype.nexus.repository.rubygems.internal.hosted;

import java.io.IOException;
import java.util.Optional;

import org.sonatype.nexus.common.text.Strings2;
import org.sonatype.nexus.repository.Facet;
import org.sonatype.nexus.repository.rubygems.marshal.GemVersion;
import org.sonatype.nexus.repository.view.Content;

/**
 * The compact index file info/&lt;gem&gt; of a hosted repository: one line per version of the gem.
 */
public interface GemInfoHostedFacet
    extends Facet
{
  /**
   * The stored file while it is up to date, else a rebuilt one; empty when the gem has no version to list.
   */
  Optional<Content> get(String gemName) throws IOException;

  /**
   * Builds and stores the file; null when no version gives a line.
   */
  Content rebuild(String gemName) throws IOException;

  /**
   * Marks the file for a rebuild, or deletes it when the gem has no version left.
   */
  void markForRebuild(String gemName);

  /**
   * One line of the file: {@code version dependencies|checksum:sha256[,ruby:requirement][,rubygems:requirement]},
   * e.g. {@code 1.0.0 rack:>= 2&< 4|checksum:<sha256>,ruby:>= 2.2}. A requirement that is blank or {@code >= 0}
   * is left out.
   *
   * @throws IllegalArgumentException for a malformed version
   */
  default String createVersionLine(final String version,
                                   final String dependencies,
                                   final String sha256,
                                   final String requiredRubyVersion,
                                   final String requiredRubygemsVersion)
  {
    new GemVersion(version);
    StringBuilder line = new StringBuilder(version).append(' ').append(dependencies)
        .append("|checksum:").append(sha256);
    appendRequirement(line, "ruby", requiredRubyVersion);
    appendRequirement(line, "rubygems", requiredRubygemsVersion);
    return line.toString();
  }

  private static void appendRequirement(final StringBuilder line, final String key, final String requirement) {
    if (!Strings2.isBlank(requirement) && !">= 0".equals(requirement.trim())) {
      line.append(',').append(key).append(':').append(requirement.trim().replace(", ", "&"));
    }
  }
}
