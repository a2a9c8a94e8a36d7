// Stand-in for the repository-manager core: orders version strings as Maven does ("1.10" after "1.9").
package org.sonatype.nexus.common.app;

import java.util.Comparator;

import org.apache.maven.artifact.versioning.ComparableVersion;

public class VersionComparator
    implements Comparator<String>
{
  public static final VersionComparator INSTANCE = new VersionComparator();

  @Override
  public int compare(final String a, final String b) {
    return new ComparableVersion(a).compareTo(new ComparableVersion(b));
  }
}
