/*
 * Drives the license-check aspect through a Spring context built before each test. The context
 * enables class-based AOP, registers two feature beans and Guarded, and scans the aspect's
 * package. Each Guarded method carries one RequiresLicenseCheck setup; tests call it through the
 * proxy and read two static counters: verified, filled by the feature beans' getName, and
 * bodyRuns, counted by the method bodies. The default verifier refuses every feature here, so
 * every checked call in these tests ends in IllegalStateException and an unchecked one returns
 * "ran".
 */
package com.telralix.nexus.licensing.ext.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import com.telralix.nexus.licensing.ext.RequiresLicenseCheck;
import com.telralix.nexus.licensing.ext.RequiresLicenseCheck.Frequency;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.sonatype.licensing.feature.Feature;
import org.sonatype.licensing.feature.LicenseFeatureVerifier;
import org.sonatype.nexus.bootstrap.entrypoint.edition.NexusEditionSelector;
import org.sonatype.nexus.common.app.ManagedLifecycle.Phase;
import org.sonatype.nexus.common.app.ManagedLifecycleManager;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.core.env.MapPropertySource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class RequiresLicenseCheckAspectTest
{
  /** Names of the features handed to the verifier, in order (the refusing verifier reads each name once). */
  static final List<String> verified = new ArrayList<>();

  /**
   * Counts how often a Guarded body actually ran; it stays 0 when the aspect refuses before
   * reaching the target.
   */
  static int bodyRuns;

  private AnnotationConfigApplicationContext ctx;

  private ManagedLifecycleManager lifecycleManager;

  private Guarded guarded;

  @BeforeEach
  void start() {
    // Both counters are static and shared by all tests, so they are reset first.
    verified.clear();
    bodyRuns = 0;
    // Kept in a field so a test can change the current phase.
    lifecycleManager = new ManagedLifecycleManager(List.of());
    ctx = new AnnotationConfigApplicationContext();
    ctx.getEnvironment().getPropertySources().addFirst(new MapPropertySource("host", Map.of("nexus.spring.only", "true")));
    ctx.getBeanFactory().registerSingleton("nexusEditionSelector", new NexusEditionSelector());
    ctx.getBeanFactory().registerSingleton("lifecycleManager", lifecycleManager);
    ctx.getBeanFactory().registerSingleton("verifier", new LicenseFeatureVerifier());
    // Unregistered is not registered here, and missingFeature relies on that.
    ctx.register(AopConfig.class, FeatureA.class, FeatureB.class, Guarded.class);
    ctx.scan("com.telralix.nexus.licensing.ext.internal");
    ctx.refresh();
    // The bean is the AOP proxy, so its method calls pass through the aspect.
    guarded = ctx.getBean(Guarded.class);
  }

  @AfterEach
  void stop() {
    ctx.close();
  }

  @Test
  void alwaysRefusesEveryCallWithoutRunningTheTarget() {
    for (int i = 0; i < 3; i++) {
      IllegalStateException e = assertThrows(IllegalStateException.class, guarded::always);
      assertEquals("No licence installed: feature a is not licensed", e.getMessage());
    }
    assertEquals(0, bodyRuns);
    assertEquals(List.of("a", "a", "a"), verified);
  }

  @Test
  void everyNCallsLetsNCallsThroughThenVerifies() {
    // With numberOfCalls 2, calls 1 and 2 run without a check and call 3 is checked and refused.
    // Calls 4 to 6 are each checked and refused too, giving 4 verifications and 2 body runs.
    assertEquals(List.of("ran", "ran", "refused", "refused", "refused", "refused"), outcomes(6, guarded::everyThird));
    assertEquals(4, verified.size());
    assertEquals(2, bodyRuns);
  }

  @Test
  void overloadsKeepSeparateCounters() {
    // Each overload has numberOfCalls 1 and its own counter, so both first calls run and both
    // second calls are refused; with a shared counter the first int call would be refused.
    assertEquals(List.of("ran", "refused"), outcomes(2, () -> guarded.overloaded("x")));
    assertEquals(List.of("ran", "refused"), outcomes(2, () -> guarded.overloaded(1)));
  }

  @Test
  void phaseFilterChecksOnlyInTheListedPhase() throws Exception {
    // In the manager's starting phase the call runs unchecked; after moving to SERVICES it is
    // checked and refused, and a is verified once.
    assertEquals("ran", guarded.inServices());
    lifecycleManager.to(Phase.SERVICES);
    assertThrows(IllegalStateException.class, guarded::inServices);
    assertEquals(List.of("a"), verified);
  }

  @Test
  void featuresAreVerifiedInDeclaredOrderAndMustBeBeans() {
    // B is declared first and refused, so A is never read: verification stops at the first refused
    // feature.
    assertThrows(IllegalStateException.class, guarded::twoFeatures);
    assertEquals(List.of("b"), verified);
    // Unregistered is not a bean, so the call fails on the bean lookup instead of with a refusal;
    // no body ran in either call.
    assertThrows(NoSuchBeanDefinitionException.class, guarded::missingFeature);
    assertEquals(0, bodyRuns);
  }

  /**
   * Only IllegalStateException becomes "refused"; any other exception propagates out of the
   * helper.
   */
  private static List<String> outcomes(final int calls, final Supplier<String> call) {
    List<String> outcomes = new ArrayList<>();
    for (int i = 0; i < calls; i++) {
      try {
        outcomes.add(call.get());
      }
      catch (IllegalStateException e) {
        outcomes.add("refused");
      }
    }
    return outcomes;
  }

  @Configuration
  @EnableAspectJAutoProxy(proxyTargetClass = true)
  static class AopConfig
  {
  }

  static class FeatureA
      implements Feature
  {
    /**
     * Records each name read, which the tests use to count verifications and check their order.
     */
    @Override
    public String getName() {
      verified.add("a");
      return "a";
    }
  }

  static class FeatureB
      implements Feature
  {
    @Override
    public String getName() {
      verified.add("b");
      return "b";
    }
  }

  /**
   * Never registered as a bean.
   */
  static class Unregistered
      implements Feature
  {
    @Override
    public String getName() {
      return "unregistered";
    }
  }

  static class Guarded
  {
    @RequiresLicenseCheck(features = FeatureA.class)
    public String always() {
      return ran();
    }

    /**
     * With 2 unchecked calls between checks, the third call is the first one checked.
     */
    @RequiresLicenseCheck(frequency = Frequency.EVERY_N_CALLS, numberOfCalls = 2, features = FeatureA.class)
    public String everyThird() {
      return ran();
    }

    @RequiresLicenseCheck(frequency = Frequency.EVERY_N_CALLS, numberOfCalls = 1, features = FeatureA.class)
    public String overloaded(final String value) {
      return ran();
    }

    @RequiresLicenseCheck(frequency = Frequency.EVERY_N_CALLS, numberOfCalls = 1, features = FeatureA.class)
    public String overloaded(final int value) {
      return ran();
    }

    @RequiresLicenseCheck(phases = Phase.TASKS, features = FeatureA.class)
    public String inServices() {
      return ran();
    }

    /**
     * B before A, to show the declared order is kept.
     */
    @RequiresLicenseCheck(features = {FeatureB.class, FeatureA.class})
    public String twoFeatures() {
      return ran();
    }

    @RequiresLicenseCheck(features = {FeatureA.class, Unregistered.class})
    public String missingFeature() {
      return ran();
    }

    /**
     * Every method body goes through here, so bodyRuns counts real executions.
     */
    private String ran() {
      bodyRuns++;
      return "ran";
    }
  }
}
