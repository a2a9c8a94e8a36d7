/*
 * Serves health-check info to the web UI through the Direct action named healthcheck_Info. It is
 * registered as a singleton component under the community-edition condition. The constructor hands
 * its four injected services unchanged to the shared base class. The only behaviour this class
 * adds is its answer to includeAlerts.
 */
package com.telralix.nexus.plugins.healthcheck.oss.internal.ui;

import com.softwarementors.extjs.djn.config.annotations.DirectAction;
import com.telralix.nexus.bootstrap.entrypoint.conditional.ConditionalOnEdition;
import com.telralix.nexus.plugins.healthcheck.service.HdsService;
import com.telralix.nexus.plugins.healthcheck.service.HealthCheckTaskManager;
import com.telralix.nexus.plugins.healthcheck.service.RepositoryHealthCheckConfigurationService;
import com.telralix.nexus.plugins.healthcheck.ui.AbstractHealthCheckInfoComponent;

import org.sonatype.nexus.repository.manager.RepositoryManager;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Health Check Info component for OSS edition
 */
@DirectAction(action = "healthcheck_Info")
@Component
@Scope("singleton")
@ConditionalOnEdition(community = true)
public class HealthCheckInfoComponent
    extends AbstractHealthCheckInfoComponent //NOSONAR
{

  /**
   * Spring supplies all four services here. They must reach super in the order its constructor
   * declares.
   */
  @Autowired
  public HealthCheckInfoComponent(final RepositoryHealthCheckConfigurationService repositoryHealthCheckConfigurationService,
                                  final HdsService hdsService,
                                  final RepositoryManager repositoryManager,
                                  final HealthCheckTaskManager healthCheckTaskManager)
  {
    super(repositoryHealthCheckConfigurationService, hdsService, repositoryManager, healthCheckTaskManager);
  }

  /**
   * This hook is the single place where this edition differs from the base class. Returning false
   * opts this component out of alerts.
   */
  @Override
  protected boolean includeAlerts() {
    return false;
  }
}
