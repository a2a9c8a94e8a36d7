// Stand-in for the repository-manager core: keys beans by the @Named qualifier on their class.
package org.sonatype.nexus.common;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

public final class QualifierUtil
{
  private QualifierUtil() {
  }

  public static <T> Map<String, T> buildQualifierBeanMap(final List<T> beans) {
    Map<String, T> map = new LinkedHashMap<>();
    for (T bean : beans) {
      Named named = bean.getClass().getAnnotation(Named.class);
      if (named == null) {
        throw new IllegalStateException("Bean without @Named qualifier: " + bean.getClass().getName());
      }
      if (map.putIfAbsent(named.value(), bean) != null) {
        throw new IllegalStateException("Duplicate qualifier: " + named.value());
      }
    }
    return map;
  }
}
