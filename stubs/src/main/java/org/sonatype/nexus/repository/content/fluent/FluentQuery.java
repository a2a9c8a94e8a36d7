// Stand-in for the repository-manager core: a filtered query over the in-memory content store, paged.
package org.sonatype.nexus.repository.content.fluent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.sonatype.nexus.common.entity.Continuation;

public class FluentQuery<T>
{
  private final Supplier<List<T>> records;

  private final Predicate<T> filter;

  private final Function<T, String> sortKey;

  FluentQuery(final Supplier<List<T>> records, final Predicate<T> filter, final Function<T, String> sortKey) {
    this.records = records;
    this.filter = filter;
    this.sortKey = sortKey;
  }

  public int count() {
    return matches().size();
  }

  /**
   * Nexus pages results in internal id order; this stub sorts by the given key and resumes after
   * the token key.
   */
  public Continuation<T> browse(final int limit, final String continuationToken) {
    Page<T> page = new Page<>();
    for (T record : matches()) {
      if (page.size() >= limit) {
        break;
      }
      if (continuationToken == null || sortKey.apply(record).compareTo(continuationToken) > 0) {
        page.add(record);
      }
    }
    page.token = page.isEmpty() ? null : sortKey.apply(page.get(page.size() - 1));
    return page;
  }

  private List<T> matches() {
    return records.get().stream().filter(filter)
        .sorted((a, b) -> sortKey.apply(a).compareTo(sortKey.apply(b)))
        .collect(Collectors.toList());
  }

  private static class Page<T>
      extends ArrayList<T>
      implements Continuation<T>
  {
    private String token;

    @Override
    public String nextContinuationToken() {
      return token;
    }
  }
}
