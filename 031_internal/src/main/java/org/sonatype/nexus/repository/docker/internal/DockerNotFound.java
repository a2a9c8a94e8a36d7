/*
 * Turns a failed lookup into a Docker error by throwing the V1 or V2 exception that matches the
 * request's AssetKind, read from the context attributes; only kinds outside the listed cases get a
 * plain HTTP not-found response.
 */
package org.sonatype.nexus.repository.docker.internal;

import javax.inject.Singleton;

import org.sonatype.nexus.common.collect.AttributesMap;
import org.sonatype.nexus.repository.http.HttpResponses;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Response;
import org.sonatype.nexus.repository.view.matchers.token.TokenMatcher;

/**
 * Provides "not found" response text, reflecting format-specific details.
 */
@Singleton
public class DockerNotFound
{
  public Response generate(final Context context) {
    AttributesMap attributes = context.getAttributes();
    AssetKind assetKind = attributes.require(AssetKind.class);
    switch (assetKind) {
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
      case MANIFEST:
        throw manifestUnknown(context);
      case BLOB:
        // The blob error carries the digest taken from the matched request path.
        throw new V2Exception.BlobNotFound(V2Handlers.requireDigest(V2Handlers.matcherState(context)));
      default:
        return HttpResponses.notFound();
    }
  }

  private V2Exception manifestUnknown(final Context context) {
    TokenMatcher.State state = V2Handlers.matcherState(context);
    String tag = V2Handlers.tag(state);
    // A tag in the matched path yields the by-tag error; otherwise the digest must be present, and
    // the by-digest error is built.
    if (tag != null) {
      return new V2Exception.ManifestUnknownByTag(V2Handlers.requireName(state, false), tag);
    }
    else {
      return new V2Exception.ManifestUnknownByDigest(V2Handlers.requireName(state, false),
          V2Handlers.requireDigest(state));
    }
  }
}
