package com.telralix.nexus.licensing.ext;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.sonatype.licensing.feature.Feature;
import org.sonatype.nexus.common.app.ManagedLifecycle;

/**
 * Marks a method whose calls need a valid license with the given features.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RequiresLicenseCheck
{
  Frequency frequency() default Frequency.ALWAYS;

  /**
   * Calls let through unchecked between two checks, with {@link Frequency#EVERY_N_CALLS}.
   */
  int numberOfCalls() default 0;

  /**
   * Phases in which calls are checked; empty means every phase.
   */
  ManagedLifecycle.Phase[] phases() default {};

  Class<? extends Feature>[] features();

  enum Frequency
  {
    ALWAYS, EVERY_N_CALLS
  }
}
