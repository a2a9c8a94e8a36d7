/*
 * Factory contract for capability conditions tied to whether FIPS is enabled.
 */
package com.telralix.nexus.fips.conditions;

import org.sonatype.licensing.feature.Feature;
import org.sonatype.nexus.capability.Condition;

public interface FipsConditions
{
  Condition fipsIsNotEnabled(Feature featureName);
}
