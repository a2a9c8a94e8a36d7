// Stand-in for the repository-manager core: a facet of a repository.
package org.sonatype.nexus.repository;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface Facet
{
  @Retention(RetentionPolicy.RUNTIME)
  @Target(ElementType.TYPE)
  @interface Exposed
  {
  }
}
