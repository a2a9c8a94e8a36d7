/*
 * Exposes JSON REST endpoints that run an application scan and that create, read and delete scan
 * configurations. Each endpoint hands its work straight to one injected scan service and returns
 * that service's Response unchanged. Every endpoint requires an authenticated user plus its own
 * permission, and is timed and exception-metered. Scan, configure and delete build one key by
 * joining the repository name with the optional trailing path, while the read endpoint passes only
 * the repository name.
 */
package com.telralix.nexus.ahc;

import com.codahale.metrics.annotation.ExceptionMetered;
import com.codahale.metrics.annotation.Timed;
import com.telralix.nexus.ahc.doc.RepositoryApplicationScanResourceDoc;
import com.telralix.nexus.ahc.internal.iq.component.RepositoryApplicationScanConfigurationRequestXO;
import com.telralix.nexus.ahc.internal.iq.component.RepositoryApplicationScanRequestXO;
import com.telralix.nexus.ahc.internal.iq.component.RepositoryApplicationScanService;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.rest.Resource;

import static com.google.common.base.Preconditions.checkNotNull;
import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

/**
 * IQ Application Scan API resource.
 */
public abstract class RepositoryApplicationScanResource
    extends ComponentSupport
    implements Resource, RepositoryApplicationScanResourceDoc
{
  private final RepositoryApplicationScanService repositoryApplicationScanService;

  /**
   * The class is abstract, so a concrete subclass supplies the service. A null service throws a
   * NullPointerException here rather than on the first request.
   */
  protected RepositoryApplicationScanResource(final RepositoryApplicationScanService repositoryApplicationScanService) {
    this.repositoryApplicationScanService = checkNotNull(repositoryApplicationScanService);
  }

  @Override
  @RequiresAuthentication
  @RequiresPermissions("nexus:repositoryapplicationscan:execute")
  @POST
  @Path("execute/{repositoryName}{path : /?(.*)}")
  @Consumes(APPLICATION_JSON)
  @Produces(APPLICATION_JSON)
  @Timed
  @ExceptionMetered
  public Response scan(@PathParam("repositoryName") final String repositoryName,
                       @PathParam("path") final String path,
                       final RepositoryApplicationScanRequestXO request)
  {
    // The path template lets path keep its leading slash. So execute/releases/org/app gives
    // "releases" + "/org/app" = "releases/org/app", and execute/releases gives just "releases".
    return repositoryApplicationScanService.scan(repositoryName + path, request);
  }

  @Override
  @RequiresAuthentication
  @RequiresPermissions("nexus:repositoryapplicationscan:update")
  @PUT
  @Path("configure/{repositoryName}{path : /?(.*)}")
  @Consumes(APPLICATION_JSON)
  @Timed
  @ExceptionMetered
  public Response configure(@PathParam("repositoryName") final String repositoryName,
                            @PathParam("path") final String path,
                            final RepositoryApplicationScanConfigurationRequestXO request)
  {
    // The key is built the same way as in scan, so a configuration stored here is addressed by the
    // identical repository-plus-path string.
    return repositoryApplicationScanService.configure(repositoryName + path, request);
  }

  @Override
  @RequiresAuthentication
  @RequiresPermissions("nexus:repositoryapplicationscan:read")
  @GET
  @Path("configure/{repositoryName}")
  @Produces(APPLICATION_JSON)
  @Timed
  @ExceptionMetered
  public Response getAllConfigurations(@PathParam("repositoryName") final String repositoryName) {
    // No path segment is accepted, so the service is queried by repository name alone, not by one
    // path within it.
    return repositoryApplicationScanService.getByRepositoryName(repositoryName);
  }

  @Override
  @RequiresAuthentication
  @RequiresPermissions("nexus:repositoryapplicationscan:delete")
  @DELETE
  @Path("configure/{repositoryName}{path : /?(.*)}")
  @Consumes(APPLICATION_JSON)
  @Timed
  @ExceptionMetered
  public Response deleteConfiguration(@PathParam("repositoryName") final String repositoryName,
                                      @PathParam("path") final String path)
  {
    // The key is built as in configure, so this targets the entry that configure stored for the
    // same URL suffix.
    return repositoryApplicationScanService.deleteConfiguration(repositoryName + path);
  }

}
