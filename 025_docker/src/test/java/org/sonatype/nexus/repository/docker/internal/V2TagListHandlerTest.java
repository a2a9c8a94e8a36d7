/*
 * Tests the paging of tag lists and the catalog, and the merging of tags across group members. run
 * builds a context whose handler chain starts with the handler under test, fills the path tokens,
 * and calls proceed, so the paging handler gets the response of the next handler and rewrites it.
 * answer gives a next handler that returns fixed JSON. mergesGroupMembers registers hosted members
 * that each answer the tags/list route through a ViewFacet, and a group repository that lists them
 * by name.
 */
package org.sonatype.nexus.repository.docker.internal;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.sonatype.nexus.repository.Format;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.group.GroupFacet;
import org.sonatype.nexus.repository.http.HttpResponses;
import org.sonatype.nexus.repository.manager.RepositoryManager;
import org.sonatype.nexus.repository.types.GroupType;
import org.sonatype.nexus.repository.types.HostedType;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Handler;
import org.sonatype.nexus.repository.view.Headers;
import org.sonatype.nexus.repository.view.Parameters;
import org.sonatype.nexus.repository.view.Request;
import org.sonatype.nexus.repository.view.Response;
import org.sonatype.nexus.repository.view.ViewFacet;
import org.sonatype.nexus.repository.view.matchers.token.TokenMatcher;
import org.sonatype.nexus.repository.view.payloads.StringPayload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

class V2TagListHandlerTest
{
  /**
   * The n and last parameters are set only when they are non-null, so requests without paging
   * parameters can be built.
   */
  private static Request request(final String path, final String n, final String last) {
    Parameters parameters = new Parameters();
    if (n != null) {
      parameters.set("n", n);
    }
    if (last != null) {
      parameters.set("last", last);
    }
    return new Request("GET", path, parameters, new Headers());
  }

  private static Handler answer(final String json) {
    return context -> HttpResponses.ok(new StringPayload(json, "application/json"));
  }

  /**
   * The handlers run in the order given, and each one reaches the next through context.proceed.
   */
  private static Response run(final Request request, final Handler... handlers) throws Exception {
    Context context = new Context(null, request, Arrays.asList(handlers));
    new TokenMatcher("/v2/{name:.+}/tags/list").matches(context);
    return context.proceed();
  }

  private static String body(final Response response) throws Exception {
    try (InputStream in = response.getPayload().openInputStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  @Test
  void pagesTagList() throws Exception {
    // The tags are unsorted and include 1.0 twice, so the sorting and de-duplication show up in
    // the output.
    Handler tags = answer("{\"name\":\"library/demo\",\"tags\":[\"latest\",\"1.0\",\"1.1\",\"1.0\"]}");
    Response page = run(request("/v2/library/demo/tags/list", "2", null), new V2TagListHandler(), tags);
    // Sorted and de-duplicated, the tags are 1.0, 1.1 and latest, and n=2 keeps the first two. The
    // Link header asks for the next page after 1.1, the last tag shown.
    assertEquals("{\"name\":\"library/demo\",\"tags\":[\"1.0\",\"1.1\"]}", body(page));
    assertEquals("</v2/library/demo/tags/list?n=2&last=1.1>; rel=\"next\"", page.getHeaders().get("Link"));
    Response rest = run(request("/v2/library/demo/tags/list", "2", "1.1"), new V2TagListHandler(), tags);
    // Only latest follows 1.1, so this page is the last one and carries no Link header.
    assertEquals("{\"name\":\"library/demo\",\"tags\":[\"latest\"]}", body(rest));
    assertNull(rest.getHeaders().get("Link"));
    Response missing = HttpResponses.notFound();
    // A response that is not OK from the next handler is returned as the very same object, with no
    // rewriting.
    assertSame(missing, run(request("/v2/library/demo/tags/list", "2", null), new V2TagListHandler(),
        context -> missing));
  }

  @Test
  void pagesCatalog() throws Exception {
    // The catalog route has no name token, so no TokenMatcher runs. The names are sorted, putting
    // library/a first, and n=1 keeps only that one.
    Context context = new Context(null, request("/v2/_catalog", "1", null),
        Arrays.asList(new V2CatalogHandler(), answer("{\"repositories\":[\"library/b\",\"library/a\"]}")));
    Response page = context.proceed();
    assertEquals("{\"repositories\":[\"library/a\"]}", body(page));
    // The slash in last=library/a appears unescaped in the Link header.
    assertEquals("</v2/_catalog?n=1&last=library/a>; rel=\"next\"", page.getHeaders().get("Link"));
  }

  @Test
  void mergesGroupMembers() throws Exception {
    RepositoryManager repositoryManager = new RepositoryManager();
    member(repositoryManager, "docker-a", answer("{\"name\":\"library/demo\",\"tags\":[\"1.0\",\"1.1\"]}"));
    // docker-a and docker-b share tag 1.1, and docker-c answers 404, so the group must handle
    // duplicates and missing members.
    member(repositoryManager, "docker-b", answer("{\"name\":\"library/demo\",\"tags\":[\"1.1\",\"2.0\"]}"));
    member(repositoryManager, "docker-c", context -> HttpResponses.notFound());
    Configuration configuration = new Configuration();
    configuration.attributes("group").set("memberNames", Arrays.asList("docker-a", "docker-b", "docker-c"));
    Repository group = new Repository("docker-group", new Format("docker"), new GroupType(), configuration);
    group.attach(new GroupFacet(repositoryManager));
    group.start();
    Context context = new Context(group, request("/v2/library/demo/tags/list", null, null),
        Collections.singletonList(new V2GroupTagListHandler()));
    new TokenMatcher("/v2/{name:.+}/tags/list").matches(context);
    // The merge yields the sorted union of both tag lists with 1.1 once, and docker-c's 404 adds
    // nothing.
    assertEquals("{\"name\":\"library/demo\",\"tags\":[\"1.0\",\"1.1\",\"2.0\"]}", body(context.proceed()));

    // The same Configuration instance is edited after the group started, and the next request is
    // expected to use the new member list.
    configuration.attributes("group").set("memberNames", Collections.singletonList("docker-c"));
    Context none = new Context(group, request("/v2/library/demo/tags/list", null, null),
        Collections.singletonList(new V2GroupTagListHandler()));
    // When the only member answers 404, the group's answer is 404 as well.
    assertEquals(404, none.proceed().getStatus().getCode());
  }

  /**
   * Each member has one route, tags/list, bound to the given handler, and is added to the manager
   * so the group can find it by name.
   */
  private static void member(final RepositoryManager repositoryManager, final String name, final Handler handler)
      throws Exception
  {
    Map<TokenMatcher, List<Handler>> routes = new LinkedHashMap<>();
    routes.put(new TokenMatcher("/v2/{name:.+}/tags/list"), Collections.singletonList(handler));
    Repository repository = new Repository(name, new Format("docker"), new HostedType(), new Configuration());
    repository.attach(new ViewFacet(routes));
    repository.start();
    repositoryManager.add(repository);
  }
}
