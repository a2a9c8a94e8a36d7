/*
 * Registers the rubygems model step from 1.1 to 1.2, run after the config model reaches checkpoint
 * 1.6.
 */
package org.sonatype.nexus.repository.rubygems.orient.upgrade;

import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.common.upgrade.DependsOn;
import org.sonatype.nexus.common.upgrade.Upgrades;
import org.sonatype.nexus.orient.DatabaseUpgradeSupport;

/**
 * Placeholder migration step for 1.2
 */
@Named
@Singleton
@Upgrades(model = "rubygems", from = "1.1", to = "1.2")
@DependsOn(model = "config", version = "1.6", checkpoint = true)
public class RubygemsHashAndAttributesUpgrade_1_2
    extends DatabaseUpgradeSupport
{
  /**
   * Makes no database changes.
   */
  @Override
  public void apply() throws Exception {
  }
}
