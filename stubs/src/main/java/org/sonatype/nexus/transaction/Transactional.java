// Stand-in for the repository-manager core: transaction annotation; inert here (whoever enters opens the unit of work).
package org.sonatype.nexus.transaction;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Transactional
{
  Class<? extends Throwable>[] retryOn() default {};

  Class<? extends Throwable>[] swallow() default {};
}
