/*
 * Tests the condition returned by FipsConditionsImpl.fipsIsNotEnabled. With FIPS off it is
 * unsatisfied until bind() and satisfied afterwards. With FIPS on it stays unsatisfied after
 * bind(). Both explanations must name the feature.
 */
package com.telralix.nexus.fips.conditions;

import org.junit.jupiter.api.Test;
import org.sonatype.licensing.feature.Feature;
import org.sonatype.nexus.capability.Condition;
import org.sonatype.nexus.common.event.EventManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FipsConditionsImplTest
{
  /**
   * Runnable::run runs each task it is handed straight away on the calling thread, so the
   * condition's state is settled when bind returns.
   */
  private final EventManager eventManager = new EventManager(Runnable::run);

  /**
   * The feature's single method returns "x", which shows up as "feature x" in the explanations.
   */
  private final Feature feature = () -> "x";

  @Test
  void fipsOffSatisfiesTheConditionOnceBound() {
    Condition condition = new FipsConditionsImpl(eventManager, false).fipsIsNotEnabled(feature);
    // Even with FIPS off, the condition is unsatisfied until it is bound.
    assertFalse(condition.isSatisfied());
    condition.bind();
    assertTrue(condition.isSatisfied());
    assertEquals("FIPS disabled permits use of feature x", condition.explainSatisfied());
    // Each test releases the condition it bound.
    condition.release();
  }

  @Test
  void fipsOnLeavesTheConditionUnsatisfied() {
    Condition condition = new FipsConditionsImpl(eventManager, true).fipsIsNotEnabled(feature);
    condition.bind();
    // With FIPS on, binding does not satisfy the condition.
    assertFalse(condition.isSatisfied());
    assertEquals("FIPS enabled does not permit use of feature x", condition.explainUnsatisfied());
    condition.release();
  }
}
