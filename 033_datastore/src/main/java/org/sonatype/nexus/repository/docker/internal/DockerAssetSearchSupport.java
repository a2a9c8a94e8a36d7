/*
 * Searches a hit's source map for the asset whose attributes.docker.content_digest equals the
 * digest's string form. A missing level or a level of the wrong type is skipped rather than
 * failing. The first matching asset is returned, and null when none matches.
 */
package org.sonatype.nexus.repository.docker.internal;

import java.util.List;
import java.util.Map;

import org.elasticsearch.search.SearchHit;

/**
 * Reads the asset carrying a content digest out of a search hit.
 */
public abstract class DockerAssetSearchSupport
{
  @SuppressWarnings("unchecked")
  protected Map<String, Object> getSearchAssetMatchingContentDigest(final SearchHit hit, final DockerDigest digest) {
    Object assets = hit.getSourceAsMap().get("assets");
    if (assets instanceof List) {
      for (Map<String, Object> asset : (List<Map<String, Object>>) assets) {
        Object attributes = asset.get("attributes");
        if (attributes instanceof Map) {
          Object docker = ((Map<String, Object>) attributes).get("docker");
          if (docker instanceof Map && digest.toString().equals(((Map<String, Object>) docker).get("content_digest"))) {
            return asset;
          }
        }
      }
    }
    return null;
  }
}
