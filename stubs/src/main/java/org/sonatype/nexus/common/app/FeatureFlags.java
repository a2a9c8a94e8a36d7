// Stand-in for the repository-manager core: the host's reading of @FeatureFlag. A flag is on unless its system
// property is "false".
package org.sonatype.nexus.common.app;

public final class FeatureFlags
{
  private FeatureFlags() {
  }

  public static boolean enabled(final Class<?> type) {
    FeatureFlag flag = type.getAnnotation(FeatureFlag.class);
    if (flag == null && type.getPackage() != null) {
      flag = type.getPackage().getAnnotation(FeatureFlag.class);
    }
    return flag == null || !"false".equalsIgnoreCase(System.getProperty(flag.name()));
  }
}
