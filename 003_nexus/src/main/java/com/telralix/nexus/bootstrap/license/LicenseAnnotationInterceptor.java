/*
 * Spring AOP around-advice for methods annotated with RequiresLicenseCheck. intercept hands each
 * call to invoke, which first uses the lifecycle phase to decide whether a check applies at all,
 * then by frequency either verifies on every call or counts calls per method and verifies once the
 * count reaches the limit. Verification looks up each required feature as a bean and passes it to
 * the LicenseFeatureVerifier, then proceeds. The per-method counters sit in one concurrent map
 * shared by every thread calling advised methods.
 */
package com.telralix.nexus.bootstrap.license;

import com.telralix.nexus.bootstrap.entrypoint.conditional.ConditionalOnEdition;
import com.telralix.nexus.licensing.ext.RequiresLicenseCheck;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.LongAdder;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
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
 * Aspect responsible for intercepting method calls annotated with {@link RequiresLicenseCheck}
 * and verifying configured license and features.
 */
@Aspect
@Component
@Scope("singleton")
@ConditionalOnEdition(pro = true, community = true)
@ConditionalOnProperty(value = "nexus.spring.only", havingValue = "true")
public class LicenseAnnotationInterceptor
{
  private static final Logger LOG = LoggerFactory.getLogger(LicenseAnnotationInterceptor.class);

  /**
   * Cached once so phase lookups index the constants in declaration order without copying values()
   * on each call.
   */
  private static final ManagedLifecycle.Phase[] LIFECYCLE_PHASES = ManagedLifecycle.Phase.values();

  private final ManagedLifecycleManager managedLifecycleManager;

  private final LicenseFeatureVerifier licenseFeatureVerifier;

  private final ApplicationContext applicationContext;

  /**
   * Counters for EVERY_N_CALLS keyed by Method.hashCode(); that hash combines only the declaring
   * class and method name, so overloads in one class share a counter.
   */
  private final ConcurrentHashMap<Integer, LongAdder> methodCallsCounterMap;

  @Autowired
  public LicenseAnnotationInterceptor(final ManagedLifecycleManager managedLifecycleManager,
                                      final LicenseFeatureVerifier licenseFeatureVerifier,
                                      final ApplicationContext applicationContext)
  {
    this.managedLifecycleManager = managedLifecycleManager;
    this.licenseFeatureVerifier = licenseFeatureVerifier;
    this.applicationContext = applicationContext;
    this.methodCallsCounterMap = new ConcurrentHashMap<>();
  }

  @Around("@annotation(requiresLicenseCheck) && execution(* *(..))")
  public Object intercept(final ProceedingJoinPoint joinPoint, final RequiresLicenseCheck requiresLicenseCheck) throws Throwable {
    Object result = invoke(joinPoint);

    // A null outcome of the advised call, including that of a void method, is not returned but
    // turned into the RuntimeException below.
    if (result != null) {
      return result;
    }
    throw new RuntimeException("RequiresLicense check failed failed.");
  }

  private Object invoke(final ProceedingJoinPoint joinPoint) throws Throwable {
    // The annotation is read reflectively from the intercepted method on each call.
    RequiresLicenseCheck requiresLicenseCheck = ((MethodSignature) joinPoint.getSignature())
        .getMethod()
        .getAnnotation(RequiresLicenseCheck.class);

    RequiresLicenseCheck.Frequency frequency = requiresLicenseCheck.frequency();

    // check when none or current phase
    if (!containsCurrentPhase(requiresLicenseCheck.phases())) {
      // A phase list was given but does not match, so the method runs with no license check.
      return joinPoint.proceed();
    }

    switch (frequency) {
      case ALWAYS:
        return verifyLicense(requiresLicenseCheck, joinPoint);
      case EVERY_N_CALLS: {
        int numberOfCalls = requiresLicenseCheck.numberOfCalls();
        return verifyLicense(requiresLicenseCheck, joinPoint, numberOfCalls);
      }
      default:
        // Any other frequency runs the method unchecked.
        return joinPoint.proceed();
    }
  }

  private Object verifyLicense(final RequiresLicenseCheck requiresLicenseCheck,
                               final ProceedingJoinPoint joinPoint,
                               final int numberOfCalls) throws Throwable {
    Method method = ((MethodSignature) joinPoint.getSignature()).getMethod();
    int key = method.hashCode();
    // computeIfAbsent creates the counter atomically the first time a method key is seen.
    LongAdder methodCallsCounter = methodCallsCounterMap.computeIfAbsent(key, k -> new LongAdder());

    // With numberOfCalls 3 the counter goes 0, 1, 2, 3 over the first three calls, which run
    // unchecked; the fourth sees 3, verifies and resets, so every fourth call is checked. With 0,
    // every call verifies.
    if (methodCallsCounter.sum() < numberOfCalls) {
      methodCallsCounter.increment();
      return joinPoint.proceed();
    }

    LOG.debug("Verifying license after {} calls to {}...", numberOfCalls, method);
    // If verification or the method throws, the reset below is skipped, so the next call verifies
    // again.
    Object result = verifyLicense(requiresLicenseCheck, joinPoint);
    // reset after configured number of calls
    methodCallsCounter.reset();

    return result;
  }

  private Object verifyLicense(final RequiresLicenseCheck requiresLicenseCheck,
                               final ProceedingJoinPoint joinPoint) throws Throwable {

    // An empty features array means nothing is verified and the call just proceeds.
    List<Feature> features = getFeatures(requiresLicenseCheck);
    LOG.debug("Verifying license and features {} upon calling {}", features, ((MethodSignature) joinPoint.getSignature()).getMethod());
    for (final Feature feature : features) {
      // Its return value is ignored, so only an exception from the verifier keeps proceed from
      // running.
      this.licenseFeatureVerifier.verifyLicenseAndFeature(feature);
    }

    return joinPoint.proceed();
  }

  private List<Feature> getFeatures(final RequiresLicenseCheck requiresLicenseCheck) {
    List<Feature> features = new ArrayList<>();
    for (Class<? extends Feature> featureClass : requiresLicenseCheck.features()) {
      // Lookup by type fails when the context holds no bean, or more than one, of that class.
      features.add(applicationContext.getBean(featureClass));
    }
    return features;
  }

  private boolean containsCurrentPhase(final ManagedLifecycle.Phase[] phasesToCheck) {
    if (phasesToCheck.length == 0) {
      // when empty - always check
      return true;
    }
    // Tests the phase after the current one: with current ordinal 2 the constant at index 3 is
    // compared, and at the last phase the min below clamps the index to the final constant.
    int currentPhaseIndex = managedLifecycleManager.getCurrentPhase().ordinal() + 1;

    // When index is out of range when the last phase is reached, use new last phase to check against
    currentPhaseIndex = Math.min(currentPhaseIndex, LIFECYCLE_PHASES.length - 1);
    ManagedLifecycle.Phase currentLifecyclePhase = LIFECYCLE_PHASES[currentPhaseIndex];

    for (final ManagedLifecycle.Phase phaseToCheck : phasesToCheck) {
      if (phaseToCheck == currentLifecyclePhase) {
        return true;
      }
    }

    return false;
  }
}
