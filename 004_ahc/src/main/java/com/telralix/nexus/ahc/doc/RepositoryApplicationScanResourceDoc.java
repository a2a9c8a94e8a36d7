/*
 * Declares the REST operations for IQ application scans of repository components. They scan a
 * component now, store or replace its scan configuration, list a repository's configurations and
 * delete one, and each returns a JAX-RS Response.
 */
package com.telralix.nexus.ahc.doc;

import com.telralix.nexus.ahc.internal.iq.component.RepositoryApplicationScanConfigurationRequestXO;
import com.telralix.nexus.ahc.internal.iq.component.RepositoryApplicationScanRequestXO;

import javax.ws.rs.core.Response;

/**
 * IQ Application Scan API.
 */
public interface RepositoryApplicationScanResourceDoc
{
  Response scan(String repositoryName, String path, RepositoryApplicationScanRequestXO request);

  Response configure(String repositoryName, String path, RepositoryApplicationScanConfigurationRequestXO request);

  Response getAllConfigurations(String repositoryName);

  Response deleteConfiguration(String repositoryName, String path);
}
