/*
 * A capability condition that is satisfied only while the FIPS flag is false. It is evaluated when
 * bound, and binding also registers it with the event manager. Releasing it unregisters it. Its
 * explanations are messages that name the feature.
 */
package com.telralix.nexus.fips.conditions;

import com.google.common.base.Preconditions;

import org.sonatype.goodies.i18n.I18N;
import org.sonatype.goodies.i18n.MessageBundle;
import org.sonatype.licensing.feature.Feature;
import org.sonatype.nexus.capability.Condition;
import org.sonatype.nexus.capability.condition.ConditionSupport;
import org.sonatype.nexus.common.event.EventManager;

public class FipsIsValidCondition
    extends ConditionSupport
    implements Condition
{

  private final boolean nexusSecurityFipsEnabled;
  private final Feature feature;

  FipsIsValidCondition(final EventManager eventManager,
                                   final boolean nexusSecurityFipsEnabled, final Feature feature)
  {
    // False is passed to ConditionSupport as the starting state, so the condition begins
    // unsatisfied until doBind evaluates it.
    super(eventManager, false);
    this.nexusSecurityFipsEnabled = nexusSecurityFipsEnabled;
    this.feature = Preconditions.checkNotNull(feature);
  }

  @Override
  protected void doBind() {
    getEventManager().register(this);
    // Evaluates only at bind, since the flag never changes afterwards.
    verify();
  }

  @Override
  protected void doRelease() {
    getEventManager().unregister(this);
  }

  @Override
  public String toString() {
    // This always returns the satisfied wording, whatever the current state is.
    return explainSatisfied();
  }

  @Override
  public String explainSatisfied() {
    return messages.satisfied(feature.getName());
  }

  @Override
  public String explainUnsatisfied() {
   return messages.unsatisfied(feature.getName());
  }

  private void verify() {
    if(nexusSecurityFipsEnabled) {
      log.info("Feature {} is invalid when FIPS is enabled", feature.getName());
    }
    // Inverts the flag. For example, true gives unsatisfied, after the info log above.
    setSatisfied(!nexusSecurityFipsEnabled);
  }

  private interface Messages
      extends MessageBundle
  {
    @DefaultMessage("FIPS disabled permits use of feature %s")
    String satisfied(String featureName);

    @DefaultMessage("FIPS enabled does not permit use of feature %s")
    String unsatisfied(String featureName);
  }
  /**
   * The %s in each default message receives the feature's name.
   */
  private static final Messages messages = I18N.create(Messages.class);
}
