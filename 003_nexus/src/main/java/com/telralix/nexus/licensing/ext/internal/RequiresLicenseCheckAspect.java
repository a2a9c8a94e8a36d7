/*
 * Spring AOP around-advice that enforces RequiresLicenseCheck on annotated methods. checkLicense
 * skips the check when the current lifecycle phase is not listed, then either verifies on every
 * call or lets a counted number of calls through between verifications. A verification fetches
 * each feature bean named in the annotation from the application context and asks the
 * LicenseFeatureVerifier about it before running the method. Call counts are kept per Method in a
 * concurrent map shared across threads.
 */
package com.telralix.nexus.licensing.ext.internal;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.telralix.nexus.bootstrap.entrypoint.conditional.ConditionalOnEdition;
import com.telralix.nexus.licensing.ext.RequiresLicenseCheck;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.LongAdder;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.licensing.feature.Feature;
import org.sonatype.licensing.feature.LicenseFeatureVerifier;
import org.sonatype.nexus.common.app.ManagedLifecycle;
import org.sonatype.nexus.common.app.ManagedLifecycleManager;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Aspect responsible for intercepting method calls annotated with {@link RequiresLicenseCheck} and verifying
 * configured license and features.
 */
@Aspect
@Component
@Scope("singleton")
@ConditionalOnEdition(pro = true, community = true)
@ConditionalOnProperty(value = "nexus.spring.only", havingValue = "true")
public class RequiresLicenseCheckAspect
    extends ComponentSupport
{
  private final ManagedLifecycleManager lifecycleManager;

  private final LicenseFeatureVerifier verifier;

  private final ApplicationContext applicationContext;

  /**
   * Call counters for EVERY_N_CALLS checks, keyed by the intercepted Method.
   */
  private final ConcurrentHashMap<Method, LongAdder> methodCallsCounterMap = new ConcurrentHashMap<>();

  @Autowired
  public RequiresLicenseCheckAspect(final ManagedLifecycleManager lifecycleManager,
                                    final LicenseFeatureVerifier verifier,
                                    final ApplicationContext applicationContext)
  {
    // Fails with a NullPointerException at construction if any collaborator is missing, rather
    // than on the first intercepted call.
    this.lifecycleManager = Preconditions.checkNotNull(lifecycleManager);
    this.verifier = Preconditions.checkNotNull(verifier);
    this.applicationContext = Preconditions.checkNotNull(applicationContext);
  }

  @Around("@annotation(requiresLicenseCheck) && execution(* *(..))")
  public Object checkLicense(final ProceedingJoinPoint joinPoint, final RequiresLicenseCheck requiresLicenseCheck) throws Throwable {
    // The annotation arrives through the pointcut binding, so no reflective lookup is needed here.
    RequiresLicenseCheck.Frequency frequency = requiresLicenseCheck.frequency();
    // check when none or current phase
    if (!containsCurrentPhase(requiresLicenseCheck.phases())) {
      // Phases were listed and none matches, so the method runs unchecked.
      return joinPoint.proceed();
    }

    switch (frequency) {
      case ALWAYS:
        return verifyLicense(joinPoint, requiresLicenseCheck);
      case EVERY_N_CALLS: {
        int numberOfCalls = requiresLicenseCheck.numberOfCalls();
        return verifyLicense(joinPoint, requiresLicenseCheck, numberOfCalls);
      }
      default:
        // Frequencies other than the two above run the method with no verification.
        return joinPoint.proceed();
    }
  }

  private Object verifyLicense(final ProceedingJoinPoint joinPoint,
                               final RequiresLicenseCheck requiresLicenseCheck,
                               final int numberOfCalls) throws Throwable {

    // Counters are keyed by the Method object itself, so each overload gets its own.
    Method key = ((MethodSignature) joinPoint.getSignature()).getMethod();
    LongAdder methodCallsCounter = methodCallsCounterMap.computeIfAbsent(key, k -> new LongAdder());

    // Calls run unchecked while the count is below the limit: with numberOfCalls 2, calls one and
    // two raise it to 2, call three verifies and resets it to 0.
    if (methodCallsCounter.sum() < numberOfCalls) {
      methodCallsCounter.increment();
      return joinPoint.proceed();
    }

    log.debug("Verifying license after {} calls to {}...", numberOfCalls, joinPoint.getSignature());
    // An exception here leaves the counter at its limit, so the following call verifies again.
    Object result = verifyLicense(joinPoint, requiresLicenseCheck);
    // reset after configured number of calls
    methodCallsCounter.reset();

    return result;
  }

  private Object verifyLicense(final ProceedingJoinPoint joinPoint,
                               final RequiresLicenseCheck requiresLicenseCheck) throws Throwable {

    List<Feature> features = getFeatures(requiresLicenseCheck);

    log.debug("Verifying license and features {} upon calling {}", features, joinPoint.getSignature());
    for (final Feature feature : features) {
      // Only an exception thrown by the verifier stops the call; a normal return leads straight to
      // proceed.
      this.verifier.verifyLicenseAndFeature(feature);
    }

    return joinPoint.proceed();
  }

  private List<Feature> getFeatures(final RequiresLicenseCheck requiresLicenseCheck) {
    Class<? extends Feature>[] featureClasses = requiresLicenseCheck.features();

    List<Feature> features = Lists.newArrayList();
    for (Class<? extends Feature> featureClass : featureClasses) {
      // Each listed class must match exactly one bean, or getBean throws and the method is not
      // run.
      features.add(applicationContext.getBean(featureClass));
    }
    return features;
  }

  private boolean containsCurrentPhase(ManagedLifecycle.Phase[] phasesToCheck) {
    // No phases listed means the check applies in every phase.
    if (phasesToCheck.length == 0) {
      // when empty - always check
      return true;
    }

    // Compares against the phase after the current one; for the final phase the index is clamped
    // below, so the last constant is compared.
    int currentPhaseIndex = lifecycleManager.getCurrentPhase().ordinal() + 1;
    // When index is out of range when the last phase is reached, use new last phase to check against
    currentPhaseIndex = Math.min(currentPhaseIndex, ManagedLifecycle.Phase.values().length - 1);
    ManagedLifecycle.Phase currentLifecyclePhase = ManagedLifecycle.Phase.values()[currentPhaseIndex];

    for (final ManagedLifecycle.Phase phaseToCheck : phasesToCheck) {
      if (phaseToCheck == currentLifecyclePhase) {
        return true;
      }
    }
    return false;
  }
}
