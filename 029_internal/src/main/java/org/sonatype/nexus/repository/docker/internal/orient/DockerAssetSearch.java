/*
 * Finds the manifest paths in one repository whose stored content digest matches a given digest.
 * The search index is queried with the current unit of work paused. The inherited
 * `getSearchAssetMatchingContentDigest` then picks the matching asset out of each hit. The asset
 * names are gathered and narrowed to manifest paths under the requested namespace.
 */
package org.sonatype.nexus.repository.docker.internal.orient;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;

import org.elasticsearch.search.SearchHit;
import org.sonatype.nexus.repository.docker.internal.DockerDigest;
import org.sonatype.nexus.repository.search.query.ElasticSearchQueryService;
import org.sonatype.nexus.transaction.UnitOfWork;

import static com.google.common.base.Preconditions.checkNotNull;
import static org.elasticsearch.index.query.QueryBuilders.matchQuery;
import static org.sonatype.nexus.repository.search.query.RepositoryQueryBuilder.unrestricted;

/**
 * Docker-specific implementation of {@link DockerAssetSearchSupport} that uses Elastic Search.
 */
@Named
public class DockerAssetSearch extends DockerAssetSearchSupport
{
  private final ElasticSearchQueryService elasticSearchQueryService;

  @Inject
  public DockerAssetSearch(final ElasticSearchQueryService elasticSearchQueryService) {
    this.elasticSearchQueryService = checkNotNull(elasticSearchQueryService);
  }

  @Nullable
  public Set<String> findByContentDigest(final DockerDigest digest, final String namespace, final String repositoryName) {
    Set<String> assets = new TreeSet<>();
    Iterable<SearchHit> hits;

    // The search runs with the caller's unit of work detached, and `finally` restores it even when
    // `browse` throws.
    UnitOfWork unitOfWork = UnitOfWork.pause();
    try {
      hits = elasticSearchQueryService.browse(unrestricted(matchQuery("assets.attributes.docker.content_digest",
          digest.toString())).inRepositories(repositoryName));
    }
    finally {
      UnitOfWork.resume(unitOfWork);
    }

    // A hit may hold several assets; the helper returns the one whose digest matches, or null when
    // none does.
    for (SearchHit hit : hits) {
      Map<String, Object> matchingAsset = getSearchAssetMatchingContentDigest(hit, digest);
      if (matchingAsset != null) {
        // The `TreeSet` drops duplicate names that arrive from different hits.
        assets.add(((String) matchingAsset.get("name")));
      }
    }

    // With namespace `library/alpine`, `v2/library/alpine/manifests/latest` is kept, while
    // `v2/-/blobs/...` and manifests of other namespaces are dropped.
    return assets.stream()
        .filter(path -> path.startsWith("v2/" + namespace + "/manifests/"))
        .collect(Collectors.toSet());
  }
}
