/*
 * Rejects writes and remote proxy fetches with HTTP 429 while ContentUsage reports that a usage
 * limit is reached, and is active only behind its feature flag. Each request first checks the
 * shared flag; when it is clear, or the repository is neither proxy nor hosted, the request
 * proceeds down the handler chain. Hosted repositories refuse POST and PUT outright. Proxy GETs
 * still run the chain with the remote-fetch skip attribute set and are refused only if that yields
 * an unsuccessful response. Each refusal increments the blocked-requests counter.
 */
package com.telralix.nexus.prostarter.plugin.analytics.handler;

import com.google.common.annotations.VisibleForTesting;
import com.telralix.nexus.prostarter.plugin.analytics.BlockedRequestsMetric;
import com.telralix.nexus.prostarter.plugin.analytics.ContentUsage;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.common.app.FeatureFlag;
import org.sonatype.nexus.repository.Type;
import org.sonatype.nexus.repository.types.HostedType;
import org.sonatype.nexus.repository.types.ProxyType;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Request;
import org.sonatype.nexus.repository.view.Response;
import org.sonatype.nexus.repository.view.Status;
import org.sonatype.nexus.repository.view.handlers.ContributedHandler;

/**
 * @see com.telralix.nexus.prostarter.plugin.analytics.StarterAnalyticsConstants#REQUESTS_HARD_LIMIT
 * @see com.telralix.nexus.prostarter.plugin.analytics.StarterAnalyticsConstants#COMPONENTS_HARD_LIMIT
 */
@Named
@Singleton
@FeatureFlag(name = "nexus.pro-starter.blocking.enabled")
public class BlockingContributedHandler
    implements ContributedHandler
{
  private static final String PROXY_REMOTE_FETCH_SKIP_MARKER = "proxy.remote-fetch.skip";

  private final ContentUsage contentUsage;

  private final BlockedRequestsMetric blockedRequestsMetric;

  @Inject
  public BlockingContributedHandler(final ContentUsage contentUsage,
                                    final BlockedRequestsMetric blockedRequestsMetric)
  {
    this.contentUsage = Objects.requireNonNull(contentUsage);
    this.blockedRequestsMetric = Objects.requireNonNull(blockedRequestsMetric);
  }

  @Nonnull
  @Override
  public Response handle(@Nonnull final Context context) throws Exception {
    if (!contentUsage.shouldBlock()) {
      return context.proceed();
    }

    final Type type = context.getRepository().getType();
    if (type instanceof ProxyType) {
      return proxyHandler(context);
    }
    else if (type instanceof HostedType) {
      return hostedHandler(context);
    }
    else {
      return context.proceed();
    }
  }

  private Response proxyHandler(final Context context) throws Exception {
    Request request = context.getRequest();

    if (!proxyHandlerRequestMustBeVerified(request)) {
      return context.proceed();
    }

    // The attribute is set before proceed so that later handlers in the chain can read it while
    // serving this request; a successful result is passed through unchanged.
    context.getAttributes().set(PROXY_REMOTE_FETCH_SKIP_MARKER, true);
    Response response = context.proceed();

    if (response.getStatus().isSuccessful()) {
      return response;
    }

    // Only failed proxy responses are counted and replaced by a bare 429, discarding the original
    // status.
    blockedRequestsMetric.increment();
    return new Response.Builder().status(Status.failure(429)).build();
  }

  private Response hostedHandler(final Context context) throws Exception {
    Request request = context.getRequest();
    if (!hostedHandlerRequestMustBeVerified(request)){
      return context.proceed();
    }

    blockedRequestsMetric.increment();
    return new Response.Builder().status(Status.failure(429)).build();
  }

  @VisibleForTesting
  boolean proxyHandlerRequestMustBeVerified(final Request request){
    final String action = request.getAction();
    // Only GET is checked, so HEAD and other methods proceed even while blocking; the comparison
    // is exact and case-sensitive.
    return action.equals("GET");
  }

  @VisibleForTesting
  boolean hostedHandlerRequestMustBeVerified(final Request request){
    final String action = request.getAction();

    // The comparison is exact and case-sensitive: "PUT" is refused, but "put" or DELETE proceeds.
    if (!action.equals("POST") && !action.equals("PUT")){
      return false;
    }
    return true;
  }

}
