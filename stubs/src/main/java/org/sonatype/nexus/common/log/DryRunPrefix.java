// Stand-in for the repository-manager core: the prefix of the log lines a dry run writes.
package org.sonatype.nexus.common.log;

public class DryRunPrefix
{
  private final String prefix;

  public DryRunPrefix(final String prefix) {
    this.prefix = prefix;
  }

  public String get() {
    return prefix;
  }
}
