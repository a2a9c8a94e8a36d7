/*
 * Registers the task type repository.application.scan.scheduler and binds it to
 * RepositoryApplicationScanSchedulerTask under a display name. The type is registered only for the
 * community and pro editions when nexus.app.scan.enabled is "true".
 */
package com.telralix.nexus.ahc.internal.iq.component;

import com.telralix.nexus.bootstrap.entrypoint.conditional.ConditionalOnEdition;

import org.sonatype.nexus.common.upgrade.AvailabilityVersion;
import org.sonatype.nexus.scheduling.TaskDescriptorSupport;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@AvailabilityVersion(from = "1.0")
@Component
@Scope("singleton")
@ConditionalOnEdition(community = true, pro = true)
@ConditionalOnProperty(name = "nexus.app.scan.enabled", havingValue = "true")
public class RepositoryApplicationScanSchedulerDescriptor extends TaskDescriptorSupport {
  /**
   * The scheduler manager imports this id to create and recognize task configurations, so changing
   * it changes which existing tasks the manager counts.
   */
  public static final String TYPE_ID = "repository.application.scan.scheduler";

  public static final String NAME = "Repository application scan scheduler";

  @Autowired
  public RepositoryApplicationScanSchedulerDescriptor() {
    // Passes the id, the task class and the display name, plus two false flags, to
    // TaskDescriptorSupport.
    super(TYPE_ID, RepositoryApplicationScanSchedulerTask.class, NAME, false, false);
  }
}
