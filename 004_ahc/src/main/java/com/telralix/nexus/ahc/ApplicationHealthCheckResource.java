/*
 * Exposes a JSON REST resource at internal/ui/ahc with three authenticated operations: POST hands
 * an asset analysis request to the asset analyzer, GET builds the default values a form needs, and
 * PUT records acceptance of the terms of service. The terms-of-service state held by the EULA
 * service links them: GET reports it, PUT sets it, and POST refuses to run until it is set. GET
 * also fills in the current user's email address and the assets of the component passed in the
 * query string.
 */
package com.telralix.nexus.ahc;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.telralix.nexus.ahc.internal.AhcParamsXO;
import com.telralix.nexus.ahc.internal.AssetAnalyzer;
import com.telralix.nexus.ahc.internal.ComponentHelper;
import com.telralix.nexus.ahc.internal.ahc.AhcRequestXO;
import com.telralix.nexus.bootstrap.entrypoint.conditional.ConditionalOnEdition;
import com.telralix.nexus.plugins.healthcheck.service.EulaService;

import java.io.IOException;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.subject.Subject;
import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.coreui.ComponentXO;
import org.sonatype.nexus.rest.Resource;
import org.sonatype.nexus.security.SecuritySystem;
import org.sonatype.nexus.security.user.User;
import org.sonatype.nexus.security.user.UserNotFoundException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Resource to handle UI requests when interacting with the Application Health Check service.
 */
@Component
@Scope("singleton")
@ConditionalOnEdition(community = true, pro = true)
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
@Path(ApplicationHealthCheckResource.RESOURCE_PATH)
public class ApplicationHealthCheckResource
    extends ComponentSupport
    implements Resource
{
  public static final String RESOURCE_PATH = "internal/ui/ahc";

  private final SecuritySystem securitySystem;

  private final EulaService eulaService;

  private final AssetAnalyzer assetAnalyzer;

  private final ComponentHelper componentHelper;

  private final ObjectMapper objectMapper;

  @Autowired
  public ApplicationHealthCheckResource(final SecuritySystem securitySystem,
                                        final EulaService eulaService,
                                        final AssetAnalyzer assetAnalyzer,
                                        final ComponentHelper componentHelper,
                                        final ObjectMapper objectMapper)
  {
    this.securitySystem = checkNotNull(securitySystem);
    this.eulaService = checkNotNull(eulaService);
    this.assetAnalyzer = checkNotNull(assetAnalyzer);
    this.componentHelper = checkNotNull(componentHelper);
    this.objectMapper = checkNotNull(objectMapper);
  }

  @POST
  @RequiresAuthentication
  public void analyzeAsset(final AhcRequestXO ahcRequestXO)
  {
    // checkState throws IllegalStateException while the terms are not accepted, so the analyzer is
    // never reached until acceptTermsOfService has been called.
    Preconditions.checkState(eulaService.isEulaAccepted(),
        "The terms of service must be accepted before utilizing Application Health Check functionality");
    assetAnalyzer.analyze(ahcRequestXO);
  }

  @GET
  @RequiresAuthentication
  public AhcParamsXO getPredefinedValues(@QueryParam("component") String componentModelString) {
    // Fields not set below keep their defaults, so a failed user lookup or component parse still
    // returns a partly filled object.
    AhcParamsXO ahcParamsXO = new AhcParamsXO();
    ahcParamsXO.tosAccepted = eulaService.isEulaAccepted();
    Subject subject = SecurityUtils.getSubject();
    if (subject.isAuthenticated()) {
      try {
        // A UserNotFoundException only leaves the email address unset; the request continues.
        User user = securitySystem.currentUser();
        ahcParamsXO.emailAddress = user.getEmailAddress();
      } catch (UserNotFoundException e) {
        log.debug("Could not determine email address for current user");
      }
    }
    // The component query parameter holds a JSON-serialised ComponentXO; a parse or asset lookup
    // failure is logged and swallowed rather than failing the whole request.
    try {
      ComponentXO componentXO = this.objectMapper.readValue(componentModelString, ComponentXO.class);
      ahcParamsXO.assetMap = componentHelper.getAssetIdToFilename(componentXO);
      // Only the first entry in the map's iteration order is kept: for entries a1→x.jar then
      // a2→y.jar, selectedAsset is a1 and reportLabel is x.jar. An empty map leaves both null.
      for (Map.Entry<String, String> entry : ahcParamsXO.assetMap.entrySet()) {
        if (ahcParamsXO.selectedAsset == null) {
          ahcParamsXO.selectedAsset = entry.getKey();
          ahcParamsXO.reportLabel = entry.getValue();
        }
      }
    }
    catch (IOException | IllegalArgumentException e) {
      log.error(e.toString());
    }
    return ahcParamsXO;
  }

  @PUT
  @RequiresAuthentication
  public void acceptTermsOfService()
  {
    // Once recorded, later analyzeAsset calls pass their terms-of-service check.
    eulaService.acceptEula();
  }
}
