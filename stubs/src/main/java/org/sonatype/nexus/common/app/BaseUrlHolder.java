// Stand-in for the repository-manager core: the base URL the host serves under.
package org.sonatype.nexus.common.app;

public final class BaseUrlHolder
{
  private static volatile String baseUrl;

  private BaseUrlHolder() {
  }

  public static String get() {
    if (baseUrl == null) {
      throw new IllegalStateException("Base URL not set");
    }
    return baseUrl;
  }

  public static void set(final String url) {
    baseUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
  }
}
