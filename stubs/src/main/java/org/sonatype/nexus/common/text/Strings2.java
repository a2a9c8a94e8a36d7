// Stand-in for the repository-manager core: string helpers.
package org.sonatype.nexus.common.text;

public final class Strings2
{
  private Strings2() {
  }

  public static boolean isBlank(final String value) {
    return value == null || value.trim().isEmpty();
  }
}
