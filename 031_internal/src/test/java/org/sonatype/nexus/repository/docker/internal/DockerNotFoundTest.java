/*
 * Checks which not-found outcome DockerNotFound produces for each asset kind. It also checks that
 * DockerGroupHandler serves a group request from a member and raises the by-tag manifest error
 * when no member has the manifest. Both tests build each Context by hand: a GET request, the asset
 * kind stored as an attribute, and a TokenMatcher run against the path. The token names in the
 * pattern are what tell a tag request from a digest request in the manifest cases.
 */
package org.sonatype.nexus.repository.docker.internal;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.inject.Guice;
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
import org.sonatype.nexus.repository.view.Request;
import org.sonatype.nexus.repository.view.Response;
import org.sonatype.nexus.repository.view.ViewFacet;
import org.sonatype.nexus.repository.view.matchers.token.TokenMatcher;
import org.sonatype.nexus.repository.view.payloads.StringPayload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class DockerNotFoundTest
{
  /**
   * Stores the kind under the AssetKind class key, then runs the matcher; its result is discarded,
   * so the call matters only for its effect on the context, such as captured tokens.
   */
  private static Context context(final Repository repository, final AssetKind kind, final String pattern,
                                 final String path, final List<Handler> handlers)
  {
    Context context = new Context(repository, new Request("GET", path), handlers);
    context.getAttributes().set(AssetKind.class, kind);
    new TokenMatcher(pattern).matches(context);
    return context;
  }

  /**
   * Shortcut with no repository and no handlers, enough for the eachKind cases, which never call
   * proceed().
   */
  private static Context context(final AssetKind kind, final String pattern, final String path) {
    return context(null, kind, pattern, path, Collections.emptyList());
  }

  @Test
  void eachKind() {
    DockerNotFound notFound = new DockerNotFound();
    // The pattern /x has no tokens, so these v1 cases are told apart by the kind attribute alone.
    assertThrows(V1Exception.ImagesNotFound.class, () -> notFound.generate(context(AssetKind.IMAGES, "/x", "/x")));
    assertThrows(V1Exception.RepositoryNotFound.class, () -> notFound.generate(context(AssetKind.TAGS, "/x", "/x")));
    assertThrows(V1Exception.TagNotFound.class, () -> notFound.generate(context(AssetKind.TAG, "/x", "/x")));
    // All three v1 layer kinds end in the same ImageNotFound.
    for (AssetKind kind : Arrays.asList(AssetKind.LAYER_METADATA, AssetKind.LAYER_CONTENT, AssetKind.LAYER_ANCESTRY)) {
      assertThrows(V1Exception.ImageNotFound.class, () -> notFound.generate(context(kind, "/x", "/x")));
    }
    // Same kind and path shape in both manifest cases; only the token name differs, {tag} here and
    // {digest} below, and that name selects ManifestUnknownByTag or ManifestUnknownByDigest.
    assertThrows(V2Exception.ManifestUnknownByTag.class, () -> notFound.generate(
        context(AssetKind.MANIFEST, "/v2/{name:.+}/manifests/{tag}", "/v2/library/demo/manifests/1.0")));
    assertThrows(V2Exception.ManifestUnknownByDigest.class, () -> notFound.generate(
        context(AssetKind.MANIFEST, "/v2/{name:.+}/manifests/{digest}", "/v2/library/demo/manifests/sha256:ab")));
    assertThrows(V2Exception.BlobNotFound.class, () -> notFound.generate(
        context(AssetKind.BLOB, "/v2/{name:.+}/blobs/{digest}", "/v2/library/demo/blobs/sha256:ab")));
    // Search, tag list and catalog return a response instead of throwing, and its status is 404.
    for (AssetKind kind : Arrays.asList(AssetKind.SEARCH, AssetKind.TAG_LIST, AssetKind.CATALOG)) {
      assertEquals(404, notFound.generate(context(kind, "/x", "/x")).getStatus().getCode());
    }
  }

  @Test
  void groupHandlerAsksMembers() throws Exception {
    RepositoryManager repositoryManager = new RepositoryManager();
    // The member's only route matches tag 1.0 and answers 200 with an empty JSON object; any other
    // tag finds no route.
    Map<TokenMatcher, List<Handler>> routes = new LinkedHashMap<>();
    routes.put(new TokenMatcher("/v2/{name:.+}/manifests/1.0"), Collections.singletonList(
        context -> HttpResponses.ok(new StringPayload("{}", "application/json"))));
    Repository member = new Repository("docker-hosted", new Format("docker"), new HostedType(), new Configuration());
    member.attach(new ViewFacet(routes));
    member.start();
    repositoryManager.add(member);
    Configuration configuration = new Configuration();
    // The group's single member is the hosted repository, referred to by the name under which it
    // was added to the manager.
    configuration.attributes("group").set("memberNames", Collections.singletonList("docker-hosted"));
    Repository group = new Repository("docker-group", new Format("docker"), new GroupType(), configuration);
    // GroupFacet is given the same manager in which the member was registered above.
    group.attach(new GroupFacet(repositoryManager));
    group.start();
    // A bare injector with no modules builds the handler from its injectable dependencies alone.
    Handler handler = Guice.createInjector().getInstance(DockerGroupHandler.class);
    String pattern = "/v2/{name:.+}/manifests/{tag}";
    // proceed() runs the context's handler chain, here only the group handler.
    Response found = context(group, AssetKind.MANIFEST, pattern, "/v2/library/demo/manifests/1.0",
        Collections.singletonList(handler)).proceed();
    assertEquals(200, found.getStatus().getCode());
    // Tag 2.0 matches no member route, so the group answers with the by-tag manifest error rather
    // than a plain 404.
    assertThrows(V2Exception.ManifestUnknownByTag.class, () -> context(group, AssetKind.MANIFEST, pattern,
        "/v2/library/demo/manifests/2.0", Collections.singletonList(handler)).proceed());
  }
}
