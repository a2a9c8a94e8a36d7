/*
 * Stops the application from starting when FIPS mode is requested but the selected edition is not
 * the professional one. Either of two system properties can request FIPS mode. The check runs
 * once, after construction, and fails by throwing.
 */
package com.telralix.nexus.fips;

import jakarta.annotation.PostConstruct;

import org.sonatype.nexus.bootstrap.entrypoint.edition.NexusEditionSelector;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("singleton")
public class FipsEditionValidator
{
  private final NexusEditionSelector nexusEditionSelector;

  @Autowired
  public FipsEditionValidator(final NexusEditionSelector nexusEditionSelector) {
    this.nexusEditionSelector = nexusEditionSelector;
  }

  /**
   * This runs once after injection, and an exception thrown here fails creation of the bean.
   * Either property set to true is enough to trigger the edition check.
   */
  @PostConstruct
  public void enforceFipsNotEnabled() {
    // Both properties default to false. parseBoolean treats any value other than a
    // case-insensitive "true" as disabled.
    var bcFipsEnabled = Boolean.parseBoolean(System.getProperty("org.bouncycastle.fips.approved_only", "false"));
    var nexusFipsEnabled = Boolean.parseBoolean(System.getProperty("nexus.security.fips.enabled", "false"));
    // The edition id must match exactly, so any other edition id is rejected.
    if ((bcFipsEnabled || nexusFipsEnabled)
        && !nexusEditionSelector.getCurrent().getId().equals("nexus-professional-edition")) {
      throw new UnsupportedOperationException(
          "You cannot use the Community Edition in FIPS mode. Please use the Nexus Professional Edition instead.");
    }

  }

}
