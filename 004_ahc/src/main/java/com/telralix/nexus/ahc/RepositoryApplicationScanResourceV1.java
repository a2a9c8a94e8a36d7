/*
 * Mounts the inherited repository application scan endpoints at /v1/scan, adding only the path and
 * passing the scan service to the superclass. The bean is created only when the
 * nexus.app.scan.enabled property is "true" and the edition condition holds, and the same property
 * name is declared as a feature flag.
 */
package com.telralix.nexus.ahc;

import com.telralix.nexus.ahc.internal.iq.component.RepositoryApplicationScanService;
import com.telralix.nexus.bootstrap.entrypoint.conditional.ConditionalOnEdition;

import javax.ws.rs.Path;

import org.sonatype.nexus.common.app.FeatureFlag;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@FeatureFlag(name = "nexus.app.scan.enabled")
@ConditionalOnProperty(name = "nexus.app.scan.enabled", havingValue = "true")
@Component
@Scope("singleton")
@ConditionalOnEdition(community = true, pro = true)
@Path(RepositoryApplicationScanResourceV1.RESOURCE_URI)
public class RepositoryApplicationScanResourceV1
    extends RepositoryApplicationScanResource
{
  public static final String RESOURCE_URI = "/v1/scan";

  /**
   * The scan service is handed straight to the superclass, which holds it.
   */
  @Autowired
  public RepositoryApplicationScanResourceV1(final RepositoryApplicationScanService repositoryApplicationScanService) {
    super(repositoryApplicationScanService);
  }
}
