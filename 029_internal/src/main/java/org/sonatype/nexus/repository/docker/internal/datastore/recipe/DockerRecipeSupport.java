/*
 * Provides the shared base for Docker repository recipes. It holds the facet providers and request
 * handlers that concrete recipes combine when they build a repository. Subclass constructors pass
 * only the repository type and format. All dependencies arrive afterwards through the injected
 * `inject` method, so every field stays null until the injector has called it. Facets are kept as
 * `Provider`s and obtained through `get` when a recipe needs one. Handlers are kept as the single
 * instances that were injected.
 */
package org.sonatype.nexus.repository.docker.internal.datastore.recipe;

import javax.inject.Inject;
import javax.inject.Provider;

import org.sonatype.nexus.repository.Format;
import org.sonatype.nexus.repository.RecipeSupport;
import org.sonatype.nexus.repository.Type;
import org.sonatype.nexus.repository.content.search.SearchFacet;
import org.sonatype.nexus.repository.docker.DockerConnectorFacet;
import org.sonatype.nexus.repository.docker.datastore.restore.DockerRestoreFacet;
import org.sonatype.nexus.repository.docker.internal.DockerReplicationFacet;
import org.sonatype.nexus.repository.docker.internal.DockerSecurityFacet;
import org.sonatype.nexus.repository.docker.internal.DockerV1Facet;
import org.sonatype.nexus.repository.docker.internal.V2Handlers;
import org.sonatype.nexus.repository.docker.internal.datastore.DockerContentFacet;
import org.sonatype.nexus.repository.docker.internal.datastore.V1Handlers;
import org.sonatype.nexus.repository.http.PartialFetchHandler;
import org.sonatype.nexus.repository.routing.RoutingRuleHandler;
import org.sonatype.nexus.repository.security.SecurityHandler;
import org.sonatype.nexus.repository.view.ConfigurableViewFacet;
import org.sonatype.nexus.repository.view.handlers.ConditionalRequestHandler;
import org.sonatype.nexus.repository.view.handlers.ContentHeadersHandler;
import org.sonatype.nexus.repository.view.handlers.HandlerContributor;
import org.sonatype.nexus.repository.view.handlers.LastDownloadedHandler;
import org.sonatype.nexus.repository.view.handlers.TimingHandler;

import static com.google.common.base.Preconditions.checkNotNull;

abstract class DockerRecipeSupport
    extends RecipeSupport
{
  /**
   * Facet dependencies are held as providers, so nothing is resolved until a recipe calls `get`.
   */
  protected Provider<DockerRestoreFacet> dockerRestoreFacet;

  protected Provider<DockerSecurityFacet> securityFacet;

  protected Provider<ConfigurableViewFacet> viewFacet;

  protected Provider<DockerContentFacet> contentFacet;

  protected Provider<DockerV1Facet> dockerV1Facet;

  protected Provider<DockerConnectorFacet> dockerConnectorFacet;

  protected Provider<DockerReplicationFacet> replicationFacet;

  /**
   * Handler dependencies are held directly and are shared by every repository built from this
   * recipe instance.
   */
  protected TimingHandler timingHandler;

  protected Provider<SearchFacet> searchFacet;

  protected SecurityHandler securityHandler;

  protected PartialFetchHandler partialFetchHandler;

  protected RoutingRuleHandler routingRuleHandler;

  protected ConditionalRequestHandler conditionalRequestHandler;

  protected ContentHeadersHandler contentHeadersHandler;

  protected LastDownloadedHandler lastDownloadedHandler;

  protected HandlerContributor handlerContributor;

  protected V1Handlers v1Handlers;

  protected V2Handlers v2Handlers;

  /**
   * Only the type and format reach `RecipeSupport` here; no dependency is available until `inject`
   * has run.
   */
  protected DockerRecipeSupport(final Type type, final Format format) {
    super(type, format);
  }

  /**
   * The injector calls this after construction. Each argument goes through `checkNotNull`, which
   * throws `NullPointerException` on a null value. A recipe whose `inject` returned normally
   * therefore has all 18 fields set. If a later argument is null, the fields assigned before it
   * keep their new values.
   */
  @Inject
  public void inject(
      final Provider<DockerRestoreFacet> dockerRestoreFacet,
      final Provider<DockerSecurityFacet> securityFacet,
      final Provider<ConfigurableViewFacet> viewFacet,
      final Provider<DockerContentFacet> contentFacet,
      final Provider<DockerV1Facet> dockerV1Facet,
      final Provider<DockerConnectorFacet> dockerConnectorFacet,
      final Provider<DockerReplicationFacet> replicationFacet,
      final TimingHandler timingHandler,
      final Provider<SearchFacet> searchFacet,
      final SecurityHandler securityHandler,
      final PartialFetchHandler partialFetchHandler,
      final RoutingRuleHandler routingRuleHandler,
      final ConditionalRequestHandler conditionalRequestHandler,
      final ContentHeadersHandler contentHeadersHandler,
      final LastDownloadedHandler lastDownloadedHandler,
      final HandlerContributor handlerContributor,
      final V1Handlers v1Handlers,
      final V2Handlers v2Handlers)
  {
    // The assignments are independent of one another, so their order has no effect.
    this.dockerRestoreFacet = checkNotNull(dockerRestoreFacet);
    this.securityFacet = checkNotNull(securityFacet);
    this.viewFacet = checkNotNull(viewFacet);
    this.contentFacet = checkNotNull(contentFacet);
    this.dockerV1Facet = checkNotNull(dockerV1Facet);
    this.dockerConnectorFacet = checkNotNull(dockerConnectorFacet);
    this.replicationFacet = checkNotNull(replicationFacet);
    this.timingHandler = checkNotNull(timingHandler);
    this.searchFacet = checkNotNull(searchFacet);
    this.securityHandler = checkNotNull(securityHandler);
    this.partialFetchHandler = checkNotNull(partialFetchHandler);
    this.routingRuleHandler = checkNotNull(routingRuleHandler);
    this.conditionalRequestHandler = checkNotNull(conditionalRequestHandler);
    this.contentHeadersHandler = checkNotNull(contentHeadersHandler);
    this.lastDownloadedHandler = checkNotNull(lastDownloadedHandler);
    this.handlerContributor = checkNotNull(handlerContributor);
    this.v1Handlers = checkNotNull(v1Handlers);
    this.v2Handlers = checkNotNull(v2Handlers);
  }
}
