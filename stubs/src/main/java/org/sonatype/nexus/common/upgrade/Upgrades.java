// Stand-in for the repository-manager core: marks a model upgrade step (the host's upgrade run orders by it).
package org.sonatype.nexus.common.upgrade;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Upgrades
{
  String model();

  String from();

  String to();
}
