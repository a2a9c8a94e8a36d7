// Stand-in for the repository-manager core: the migration gate. A class is allowed when the database version is at
// least the @AvailabilityVersion on the class or its nearest annotated superclass.
package org.sonatype.nexus.common.db;

import org.sonatype.nexus.common.upgrade.AvailabilityVersion;

public class DatabaseCheck
{
  private final String databaseVersion;

  public DatabaseCheck(final String databaseVersion) {
    this.databaseVersion = databaseVersion;
  }

  public boolean isAllowedByVersion(final Class<?> type) {
    for (Class<?> current = type; current != null; current = current.getSuperclass()) {
      AvailabilityVersion availability = current.getAnnotation(AvailabilityVersion.class);
      if (availability != null) {
        return compare(databaseVersion, availability.from()) >= 0;
      }
    }
    return true;
  }

  private static int compare(final String a, final String b) {
    String[] left = a.split("\\.");
    String[] right = b.split("\\.");
    for (int i = 0; i < Math.max(left.length, right.length); i++) {
      int l = i < left.length ? Integer.parseInt(left[i]) : 0;
      int r = i < right.length ? Integer.parseInt(right[i]) : 0;
      if (l != r) {
        return Integer.compare(l, r);
      }
    }
    return 0;
  }
}
