/*
 * Delegating wrapper around a JVMLocation whose only change is toString, which yields list entries
 * of the form kind, version and home, such as "JDK <version>: <home>". Equality and hash code
 * forward to the wrapped location. wrap converts a whole array, index for index.
 */
package com.telralix.nexus.installer;

import com.install4j.api.JVMSelector.JVMLocation;

import java.io.File;

/**
 * Wrapper for a {@link JVMLocation} for display.
 */
public class JvmLocationDisplay
    implements JVMLocation
{
  private final JVMLocation location;

  public JvmLocationDisplay(final JVMLocation location) {
    this.location = location;
  }

  @Override
  public File getJavaHome() {
    return location.getJavaHome();
  }

  @Override
  public String getVersion() {
    return location.getVersion();
  }

  @Override
  public boolean isJDK() {
    return location.isJDK();
  }

  @Override
  public String toString() {
    return String.format("%s %s: %s", location.isJDK() ? "JDK" : "JRE", location.getVersion(), location.getJavaHome());
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    // Because getClass is compared, a wrapper never equals a bare JVMLocation, even the one it
    // wraps.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    JvmLocationDisplay that = (JvmLocationDisplay) o;

    return location.equals(that.location);
  }

  @Override
  public int hashCode() {
    return location.hashCode();
  }

  /**
   * A null source array throws NullPointerException. Null elements are wrapped as they are and
   * fail only when a method is called on them.
   */
  public static JvmLocationDisplay[] wrap(final JVMLocation[] source) {
    JvmLocationDisplay[] target = new JvmLocationDisplay[source.length];
    for (int i = 0; i < source.length; i += 1) {
      target[i] = new JvmLocationDisplay(source[i]);
    }
    return target;
  }
}
