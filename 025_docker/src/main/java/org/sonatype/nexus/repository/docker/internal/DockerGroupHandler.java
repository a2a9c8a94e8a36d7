/*
 * Replaces a group's plain not-found result with Docker protocol errors. notFoundResponse reads
 * the AssetType held in the context attributes and throws the matching V1Exception or V2Exception.
 * Only for other asset types does it return a plain HTTP 404.
 */
package org.sonatype.nexus.repository.docker.internal;

import org.sonatype.nexus.repository.group.GroupHandler;
import org.sonatype.nexus.repository.http.HttpResponses;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Response;
import org.sonatype.nexus.repository.view.matchers.token.TokenMatcher;

/**
 * Docker group handler.
 */
class DockerGroupHandler
    extends GroupHandler
{
  @Override
  protected Response notFoundResponse(final Context context) {
    // Every listed case throws instead of returning, so only the default branch produces a
    // Response.
    switch(context.getAttributes().require(AssetType.class)) {
      case IMAGES:
        throw new V1Exception.ImagesNotFound();
      case TAGS:
        throw new V1Exception.RepositoryNotFound();
      case TAG:
        throw new V1Exception.TagNotFound();
      case LAYER_METADATA:
      case LAYER_CONTENT:
      case LAYER_ANCESTRY:
        throw new V1Exception.ImageNotFound();
      case V2_MANIFESTS:
        throw manifestUnknown(context);
      case V2_BLOBS:
        throw new V2Exception.BlobNotFound(V2Handlers.requireDigest(V2Handlers.matcherState(context)));
      default:
        return HttpResponses.notFound();
    }
  }

  /**
   * When a tag is present in the matched path, the error names that tag; otherwise the reference
   * is read as a digest.
   */
  private V2Exception manifestUnknown(final Context context) {
    TokenMatcher.State state = V2Handlers.matcherState(context);
    String tag = V2Handlers.tag(state);
    if (tag != null) {
      return new V2Exception.ManifestUnknownByTag(V2Handlers.requireName(state, false), tag);
    }
    else {
      return new V2Exception.ManifestUnknownByDigest(V2Handlers.requireName(state, false),
          V2Handlers.requireDigest(state));
    }
  }
}
