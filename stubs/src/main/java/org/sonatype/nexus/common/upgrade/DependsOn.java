// Stand-in for the repository-manager core: a model version an upgrade step needs first.
package org.sonatype.nexus.common.upgrade;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface DependsOn
{
  String model();

  String version();

  boolean checkpoint() default false;
}
