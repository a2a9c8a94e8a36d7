/*
 * Builds one row per repository for the health check info view. read walks the repositories from
 * RepositoryManager in browse order. For each one it puts the name and the flag from the
 * configuration service into an insertion-ordered map. It adds the alerts from HdsService only
 * when the subclass's includeAlerts returns true.
 */
package com.telralix.nexus.plugins.healthcheck.ui;

import com.google.common.base.Preconditions;
import com.telralix.nexus.plugins.healthcheck.service.HdsService;
import com.telralix.nexus.plugins.healthcheck.service.HealthCheckTaskManager;
import com.telralix.nexus.plugins.healthcheck.service.RepositoryHealthCheckConfigurationService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.manager.RepositoryManager;

/**
 * Health Check Info direct action: per repository, its name, whether the health check is on and, when the edition
 * includes them, its alerts.
 */
public abstract class AbstractHealthCheckInfoComponent
{
  private final RepositoryHealthCheckConfigurationService configurationService;

  private final HdsService hdsService;

  private final RepositoryManager repositoryManager;

  protected AbstractHealthCheckInfoComponent(final RepositoryHealthCheckConfigurationService configurationService,
                                             final HdsService hdsService,
                                             final RepositoryManager repositoryManager,
                                             final HealthCheckTaskManager taskManager)
  {
    this.configurationService = Preconditions.checkNotNull(configurationService);
    this.hdsService = Preconditions.checkNotNull(hdsService);
    this.repositoryManager = Preconditions.checkNotNull(repositoryManager);
    // The task manager is only checked for null and not kept, so a null one still fails
    // construction.
    Preconditions.checkNotNull(taskManager);
  }

  /**
   * Called once per repository during read; a subclass that returns true adds the alerts key to
   * every row.
   */
  protected abstract boolean includeAlerts();

  public List<Map<String, Object>> read() {
    List<Map<String, Object>> result = new ArrayList<>();
    for (Repository repository : repositoryManager.browse()) {
      String name = repository.getName();
      // LinkedHashMap keeps the keys in put order, so a row prints as {repositoryName=a,
      // enabled=true}, which the tests compare as text.
      Map<String, Object> info = new LinkedHashMap<>();
      info.put("repositoryName", name);
      info.put("enabled", configurationService.isEnabled(name));
      if (includeAlerts()) {
        info.put("alerts", hdsService.getAlerts(name));
      }
      result.add(info);
    }
    return result;
  }
}
