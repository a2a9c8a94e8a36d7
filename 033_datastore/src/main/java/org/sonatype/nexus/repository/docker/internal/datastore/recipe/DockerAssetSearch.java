/*
 * Looks up a Docker asset by content digest through the search index rather than the content
 * store. The single query asks SearchQueryService for at most one hit in the named repository. It
 * then uses the inherited getSearchAssetMatchingContentDigest to pick the asset within that hit
 * whose digest matches.
 */
package org.sonatype.nexus.repository.docker.internal.datastore.recipe;

import com.google.common.base.Preconditions;

import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;

import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;
import org.sonatype.nexus.repository.docker.internal.DockerAssetSearchSupport;
import org.sonatype.nexus.repository.docker.internal.DockerDigest;
import org.sonatype.nexus.repository.search.query.RepositoryQueryBuilder;
import org.sonatype.nexus.repository.search.query.SearchQueryService;

@Named
public class DockerAssetSearch extends DockerAssetSearchSupport
{
  private final SearchQueryService searchQueryService;

  @Inject
  public DockerAssetSearch(final SearchQueryService searchQueryService) {
    this.searchQueryService = Preconditions.checkNotNull(searchQueryService);
  }

  /**
   * Find a single asset matching the given content digest.
   *
   * @param digest         content digest to search
   * @param repositoryName docker repo to search within
   * @return asset name if found; {@code null} otherwise
   */
  @Nullable
  public String findByContentDigest(final DockerDigest digest, final String repositoryName) {
    // Offset 0 and size 1 mean only the top-ranked hit is examined; a match query is not an exact
    // lookup, so the hit's assets are checked against the digest below.
    SearchResponse response = searchQueryService.search(RepositoryQueryBuilder.unrestricted(
        QueryBuilders.matchQuery("assets.attributes.docker.content_digest", digest.toString())
    ).inRepositories(repositoryName), 0, 1);

    Iterator<SearchHit> hitIterator = response.getHits().iterator();
    if (hitIterator.hasNext()) {
      SearchHit hit = hitIterator.next();
      // The indexed document can list several entries under assets, so the helper picks the one
      // whose stored digest equals the requested one, or null.
      Map<String, Object> matchingAsset = getSearchAssetMatchingContentDigest(hit, digest);
      if (matchingAsset != null) {
        return (String) matchingAsset.get("name");
      }
    }
    // Also reached when the single hit holds no matching asset; no further hits are fetched.
    return null;
  }
}
