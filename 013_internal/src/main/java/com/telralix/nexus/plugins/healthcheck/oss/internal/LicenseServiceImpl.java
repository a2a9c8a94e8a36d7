/*
 * Gives the community-edition answers to license questions as fixed values. There is no license
 * id, a constant default insight URL is returned, detailed reports and search alert data are
 * reported as unsupported, and the CLM check always answers true.
 */
package com.telralix.nexus.plugins.healthcheck.oss.internal;

import com.telralix.nexus.bootstrap.entrypoint.conditional.ConditionalOnEdition;
import com.telralix.nexus.plugins.healthcheck.service.LicenseService;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * OSS implementation of {@link LicenseService}
 */
@Component
@Scope("singleton")
@ConditionalOnEdition(community = true)
public class LicenseServiceImpl
    implements LicenseService
{
  @Override
  public String getDefaultInsightUrl() {
    return "https://rhc.telralix.com/";
  }

  @Override
  public String getLicenseId() {
    // Null stands for "no license id", so every caller must handle a missing id.
    return null;
  }

  @Override
  public boolean isDetailedReportSupported() {
    return false;
  }

  @Override
  public boolean isSearchAlertDataSupported() {
    return false;
  }

  @Override
  public boolean isCLM() {
    return true;
  }
}
