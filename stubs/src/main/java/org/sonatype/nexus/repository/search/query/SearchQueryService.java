// Stand-in for the repository-manager core: answers match queries from the live content of the
// repositories with real Elasticsearch response objects (no Elasticsearch server).
package org.sonatype.nexus.repository.search.query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.apache.lucene.search.TotalHits;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.search.ShardSearchFailure;
import org.elasticsearch.common.bytes.BytesArray;
import org.elasticsearch.common.text.Text;
import org.elasticsearch.index.query.MatchQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.elasticsearch.search.internal.InternalSearchResponse;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.content.facet.ContentFacet;
import org.sonatype.nexus.repository.content.fluent.FluentAsset;
import org.sonatype.nexus.repository.content.fluent.FluentComponent;
import org.sonatype.nexus.repository.manager.RepositoryManager;

public class SearchQueryService
{
  private static final ObjectMapper MAPPER = new ObjectMapper();

  private final RepositoryManager repositoryManager;

  public SearchQueryService(final RepositoryManager repositoryManager) {
    this.repositoryManager = repositoryManager;
  }

  public SearchResponse search(final RepositoryQueryBuilder query, final int from, final int size) {
    long started = System.currentTimeMillis();
    String field;
    Object value;
    QueryBuilder builder = query.query();
    if (builder instanceof MatchQueryBuilder) {
      field = ((MatchQueryBuilder) builder).fieldName();
      value = ((MatchQueryBuilder) builder).value();
    }
    else {
      // Only match queries are answered in this stub; any other query builder throws, unlike the
      // real service, which passes any query to Elasticsearch.
      throw new UnsupportedOperationException("Unsupported query: " + builder.getName());
    }
    List<Map<String, Object>> matches = new ArrayList<>();
    for (Repository repository : repositoryManager.browse()) {
      if ((query.repositoryNames().isEmpty() || query.repositoryNames().contains(repository.getName()))
          && repository.optionalFacet(ContentFacet.class).isPresent()) {
        for (FluentComponent component : repository.facet(ContentFacet.class).components()
            .byFilter("name IS NOT NULL", Collections.emptyMap()).browse(Integer.MAX_VALUE, null)) {
          Map<String, Object> document = document(repository, component);
          if (matches(document, field.split("\\."), 0, value)) {
            matches.add(document);
          }
        }
      }
    }
    // Hits come in a fixed repository, name and version order, all with score 1, rather than
    // ranked by relevance as Elasticsearch ranks them.
    matches.sort(Comparator.comparing((Map<String, Object> d) -> (String) d.get("repository_name"))
        .thenComparing(d -> (String) d.get("name")).thenComparing(d -> (String) d.get("version")));
    List<SearchHit> hits = new ArrayList<>();
    for (int i = from; i < Math.min(matches.size(), from + size); i++) {
      Map<String, Object> document = matches.get(i);
      String id = document.get("repository_name") + ":" + document.get("name") + ":" + document.get("version");
      try {
        hits.add(new SearchHit(i, id, new Text("_doc"), Collections.emptyMap(), Collections.emptyMap())
            .sourceRef(new BytesArray(MAPPER.writeValueAsBytes(document))));
      }
      catch (JsonProcessingException e) {
        throw new IllegalStateException(e);
      }
    }
    SearchHits searchHits = new SearchHits(hits.toArray(new SearchHit[0]),
        new TotalHits(matches.size(), TotalHits.Relation.EQUAL_TO), 1f);
    InternalSearchResponse internal = new InternalSearchResponse(searchHits, null, null, null, false, null, 1);
    return new SearchResponse(internal, null, 1, 1, 0, System.currentTimeMillis() - started,
        ShardSearchFailure.EMPTY_ARRAY, SearchResponse.Clusters.EMPTY);
  }

  private static Map<String, Object> document(final Repository repository, final FluentComponent component) {
    Map<String, Object> document = new LinkedHashMap<>();
    document.put("repository_name", repository.getName());
    document.put("format", repository.getFormat().getValue());
    document.put("name", component.name());
    document.put("version", component.version());
    document.put("attributes", component.attributes().backing());
    List<Map<String, Object>> assets = new ArrayList<>();
    for (FluentAsset asset : component.assets()) {
      Map<String, Object> entry = new LinkedHashMap<>();
      entry.put("name", asset.path());
      entry.put("content_type", asset.download().getContentType());
      entry.put("attributes", asset.attributes().backing());
      assets.add(entry);
    }
    document.put("assets", assets);
    return document;
  }

  private static boolean matches(final Object node, final String[] path, final int index, final Object value) {
    if (node instanceof List) {
      return ((List<?>) node).stream().anyMatch(element -> matches(element, path, index, value));
    }
    if (index == path.length) {
      return node != null && Objects.equals(String.valueOf(node), String.valueOf(value));
    }
    return node instanceof Map && matches(((Map<?, ?>) node).get(path[index]), path, index + 1, value);
  }
}
