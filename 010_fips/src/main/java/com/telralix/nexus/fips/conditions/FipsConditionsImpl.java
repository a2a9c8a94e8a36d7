/*
 * Builds a new condition for each feature it is asked about. Each condition gets the shared event
 * manager and the FIPS flag, which is read once from configuration when this bean is constructed.
 */
package com.telralix.nexus.fips.conditions;

import com.google.common.base.Preconditions;

import org.sonatype.licensing.feature.Feature;
import org.sonatype.nexus.capability.Condition;
import org.sonatype.nexus.common.event.EventManager;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("singleton")
public class FipsConditionsImpl
    implements FipsConditions
{
  private final EventManager eventManager;
  /**
   * Comes from nexus.security.fips.enabled and defaults to false. It is fixed for the bean's
   * lifetime, so every condition this bean creates sees the same value.
   */
  private final boolean nexusSecurityFipsEnabled;

  @Autowired
  public FipsConditionsImpl(final EventManager eventManager,
                            @Value("${nexus.security.fips.enabled:false}") boolean nexusSecurityFipsEnabled)
  {
    // A missing event manager fails here, at construction, rather than later when a condition is
    // bound.
    this.eventManager = Preconditions.checkNotNull(eventManager);
    this.nexusSecurityFipsEnabled = nexusSecurityFipsEnabled;
  }

  @Override
  public Condition fipsIsNotEnabled(Feature feature) {
    return new FipsIsValidCondition(eventManager,
        nexusSecurityFipsEnabled,
        feature);
  }

}
