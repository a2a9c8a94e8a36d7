/*
 * Drives the Docker registry facets in-process: main takes a sub-command from the first argument,
 * and each job builds hosted repositories, and sometimes a group over them, then calls
 * DockerHostedFacet directly or dispatches GET requests through a repository's ViewFacet and
 * prints what comes back. Every repository made by one instance shares the "default" blob store,
 * the in-memory H2 format store, the search service and the RepositoryManager, so groups resolve
 * members and search finds content by repository name. hosted and group attach facets, start the
 * repository and register it, so the jobs create members before any group naming them.
 * purgeUploads and validate are static and work only in their own temporary directories.
 */
package examples;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.google.common.collect.Range;
import com.google.common.hash.Hashing;
import com.google.inject.Guice;
import com.google.inject.Injector;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.realm.text.TextConfigurationRealm;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.common.app.ApplicationDirectories;
import org.sonatype.nexus.common.app.BaseUrlHolder;
import org.sonatype.nexus.common.event.EventManager;
import org.sonatype.nexus.datastore.api.DataSessionSupplier;
import org.sonatype.nexus.formfields.FormField;
import org.sonatype.nexus.repository.Format;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.content.fluent.FluentAsset;
import org.sonatype.nexus.repository.content.store.FormatStoreManager;
import org.sonatype.nexus.repository.docker.DockerUploadHandler;
import org.sonatype.nexus.repository.docker.internal.AssetKind;
import org.sonatype.nexus.repository.docker.internal.DockerContentValidator;
import org.sonatype.nexus.repository.docker.internal.DockerDigest;
import org.sonatype.nexus.repository.docker.internal.DockerHostedFacet;
import org.sonatype.nexus.repository.docker.internal.DockerUploadPurgeTask;
import org.sonatype.nexus.repository.docker.internal.DockerUploadPurgeTaskDescriptor;
import org.sonatype.nexus.repository.docker.internal.UploadCompletion;
import org.sonatype.nexus.repository.docker.internal.UploadManager;
import org.sonatype.nexus.repository.docker.internal.V1Exception;
import org.sonatype.nexus.repository.docker.internal.V2Exception;
import org.sonatype.nexus.repository.docker.internal.V2Handlers;
import org.sonatype.nexus.repository.docker.internal.V2Manifest;
import org.sonatype.nexus.repository.docker.internal.V2ManifestUtil;
import org.sonatype.nexus.repository.docker.internal.datastore.DockerContentFacet;
import org.sonatype.nexus.repository.docker.internal.datastore.recipe.DockerAssetSearch;
import org.sonatype.nexus.repository.docker.internal.datastore.recipe.DockerContentFacetImpl;
import org.sonatype.nexus.repository.docker.internal.datastore.recipe.DockerHostedFacetImpl;
import org.sonatype.nexus.repository.docker.internal.search.DockerSearchMappings;
import org.sonatype.nexus.repository.group.GroupFacet;
import org.sonatype.nexus.repository.http.HttpResponses;
import org.sonatype.nexus.repository.manager.RepositoryManager;
import org.sonatype.nexus.repository.rest.SearchMapping;
import org.sonatype.nexus.repository.search.query.RepositoryQueryBuilder;
import org.sonatype.nexus.repository.search.query.SearchQueryService;
import org.sonatype.nexus.repository.security.ContentPermissionChecker;
import org.sonatype.nexus.repository.security.SimpleVariableResolverAdapter;
import org.sonatype.nexus.repository.storage.DefaultContentValidator;
import org.sonatype.nexus.repository.types.GroupType;
import org.sonatype.nexus.repository.types.HostedType;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.Handler;
import org.sonatype.nexus.repository.view.Headers;
import org.sonatype.nexus.repository.view.Parameters;
import org.sonatype.nexus.repository.view.Payload;
import org.sonatype.nexus.repository.view.Request;
import org.sonatype.nexus.repository.view.Response;
import org.sonatype.nexus.repository.view.Status;
import org.sonatype.nexus.repository.view.ViewFacet;
import org.sonatype.nexus.repository.view.matchers.token.TokenMatcher;
import org.sonatype.nexus.repository.view.payloads.BytesPayload;
import org.sonatype.nexus.repository.view.payloads.StringPayload;
import org.sonatype.nexus.scheduling.TaskConfiguration;

/**
 * Plays the repository manager for the Docker hosted registry (025-033): builds the stand-in host, starts the
 * project's facets on repositories and runs one job per sub-command on the input given.
 */
public class DockerHostedExample
{
  /**
   * Used both as the content type of every pushed manifest and as the Accept header of every
   * request() built here, so dispatched manifest requests ask for schema 2.
   */
  private static final String SCHEMA2 = "application/vnd.docker.distribution.manifest.v2+json";

  /**
   * Numbers the H2 in-memory database of each instance, e.g. the first instance uses
   * jdbc:h2:mem:docker1 and a second docker2, so two hosts in one JVM never share stored content;
   * DB_CLOSE_DELAY=-1 keeps each database open after its last connection closes.
   */
  private static final AtomicInteger STORES = new AtomicInteger();

  /**
   * Holds the blob store that the constructor registers as "default", the name hosted() writes
   * into each repository's storage attributes.
   */
  private final BlobStoreManager blobStoreManager = new BlobStoreManager();

  /**
   * Shared with the search service and with every GroupFacet, so group member names and search
   * hits resolve only to repositories that hosted() or group() has added here.
   */
  private final RepositoryManager repositoryManager = new RepositoryManager();

  private final SearchQueryService searchQueryService = new SearchQueryService(repositoryManager);

  private final FormatStoreManager formatStoreManager;

  /**
   * Has no modules; handler() asks it for project handler classes by name, so those classes are
   * built through just-in-time bindings.
   */
  private final Injector injector = Guice.createInjector();

  /**
   * The blob store is registered under "default" before any repository is made, and the format
   * store gets this same manager, the instance's own H2 URL and the foreign-layers SQL resource.
   */
  public DockerHostedExample() {
    BlobStoreConfiguration configuration = blobStoreManager.newConfiguration();
    configuration.setName("default");
    blobStoreManager.add(new BlobStore(configuration));
    formatStoreManager = new FormatStoreManager(
        new DataSessionSupplier("jdbc:h2:mem:docker" + STORES.incrementAndGet() + ";DB_CLOSE_DELAY=-1",
            "org/sonatype/nexus/repository/docker/internal/datastore/store/docker_foreign_layers.sql"),
        blobStoreManager, new EventManager(Runnable::run));
    // A static holder, so the value stays process-wide and applies to every repository of every
    // instance.
    BaseUrlHolder.set("http://localhost:8081/repository/docker-hosted");
  }

  /**
   * Arguments after the command are positional; a job given fewer than it reads fails with
   * ArrayIndexOutOfBoundsException before doing anything with the host.
   */
  public static void main(final String[] args) throws Exception {
    if (args.length == 0) {
      System.err.println("usage: DockerHostedExample push|v1|import|purge-uploads|validate|tags|catalog|group-tags|"
          + "group-miss|search|foreign-layers <arguments>");
      // No command at all and an unknown command both end with exit code 2.
      System.exit(2);
    }
    DockerHostedExample host = new DockerHostedExample();
    String[] rest = Arrays.copyOfRange(args, 1, args.length);
    switch (args[0]) {
      case "push":
        // Layer file, config file, repository name and tag, then an optional fifth argument naming
        // a folder to export the stored assets into.
        host.push(read(rest[0]), read(rest[1]), rest[2], rest[3], rest.length > 4 ? Paths.get(rest[4]) : null);
        break;
      case "v1":
        host.v1(read(rest[0]), rest[1], rest[2], rest.length > 3 ? Paths.get(rest[3]) : null);
        break;
      case "import":
        host.importFiles(Paths.get(rest[0]));
        break;
      case "purge-uploads":
        // The optional argument is the age value for the purge task; when absent the task keeps
        // whatever default its configuration has.
        purgeUploads(rest.length > 0 ? rest[0] : null);
        break;
      case "validate":
        // Only the literal third argument "strict" turns strict checking on; any other word or
        // none means non-strict.
        validate(Paths.get(rest[0]), rest[1], rest.length > 2 && "strict".equals(rest[2]));
        break;
      case "tags":
        host.tags(rest[0], rest[1], rest.length > 2 ? rest[2] : null);
        break;
      case "catalog":
        host.catalog(rest[0], rest.length > 1 ? rest[1] : null);
        break;
      case "group-tags":
        host.groupTags(rest[0]);
        break;
      case "group-miss":
        host.groupMiss(rest[0], rest[1]);
        break;
      case "search":
        host.search(rest[0], rest[1]);
        break;
      case "foreign-layers":
        // The first argument is the digest, and every argument after it becomes one URL, so zero
        // URLs is allowed.
        host.foreignLayers(rest[0], Arrays.asList(Arrays.copyOfRange(rest, 1, rest.length)));
        break;
      default:
        System.err.println("unknown command: " + args[0]);
        System.exit(2);
    }
  }

  // --- host: repositories and routes

  Repository hosted(final String name) throws Exception {
    // All hosted repositories store into the "default" blob store; push re-puts the same tag
    // afterwards to show what the ALLOW_ONCE write policy does with a second write.
    Configuration configuration = new Configuration();
    configuration.attributes("storage").set("blobStoreName", "default");
    configuration.attributes("storage").set("writePolicy", "ALLOW_ONCE");
    configuration.attributes("storage").set("latestPolicy", true);
    Repository repository = new Repository(name, new Format("docker"), new HostedType(), configuration);
    // Facets are attached before start(), and the repository is registered only once started, so
    // anything resolving it by name sees a started repository.
    repository.attach(new DockerContentFacetImpl(formatStoreManager));
    repository.attach(new DockerHostedFacetImpl(new V2ManifestUtil(), new DockerAssetSearch(searchQueryService)));
    // The routes capture this repository, so each terminal lambda reaches this repository's own
    // hosted facet.
    repository.attach(new ViewFacet(hostedRoutes(repository)));
    repository.start();
    repositoryManager.add(repository);
    return repository;
  }

  Repository group(final String name, final String... members) throws Exception {
    Configuration configuration = new Configuration();
    // Members are resolved by name through the shared RepositoryManager; groupTags and groupMiss
    // therefore create and register every member before calling this.
    configuration.attributes("group").set("memberNames", Arrays.asList(members));
    Repository repository = new Repository(name, new Format("docker"), new GroupType(), configuration);
    repository.attach(new GroupFacet(repositoryManager));
    // Unlike hostedRoutes these chains have no errors() handler, so a V2Exception from a group
    // handler reaches the dispatching caller, which is why groupMiss catches it.
    Map<TokenMatcher, List<Handler>> routes = new LinkedHashMap<>();
    routes.put(new TokenMatcher("/v2/_catalog"), route(AssetKind.CATALOG, handler("V2GroupCatalogHandler")));
    routes.put(new TokenMatcher("/v2/{name:.+}/tags/list"),
        route(AssetKind.TAG_LIST, handler("V2GroupTagListHandler")));
    // The LinkedHashMap keeps insertion order; the digest pattern accepts only "sha256:" plus 64
    // lowercase hex digits and is listed ahead of the general {tag} pattern, e.g. a reference
    // "1.0" matches only the {tag} route.
    routes.put(new TokenMatcher("/v2/{name:.+}/manifests/{digest:sha256:[a-f0-9]{64}}"),
        route(AssetKind.MANIFEST, handler("DockerGroupHandler")));
    routes.put(new TokenMatcher("/v2/{name:.+}/manifests/{tag}"),
        route(AssetKind.MANIFEST, handler("DockerGroupHandler")));
    repository.attach(new ViewFacet(routes));
    repository.start();
    repositoryManager.add(repository);
    return repository;
  }

  /**
   * The hosted routes the host's recipe would build: errors become responses, then the project's handler.
   */
  private Map<TokenMatcher, List<Handler>> hostedRoutes(final Repository repository) {
    // Each chain runs the kind-setting handler from route(), then errors(), then, for catalog and
    // tag list only, the injected project handler, and finally a lambda that asks this
    // repository's hosted facet for the content and wraps it in a 200 response.
    Map<TokenMatcher, List<Handler>> routes = new LinkedHashMap<>();
    routes.put(new TokenMatcher("/v2/_catalog"), route(AssetKind.CATALOG, errors(), handler("V2CatalogHandler"),
        context -> HttpResponses.ok(facet(repository).getCatalog())));
    routes.put(new TokenMatcher("/v2/{name:.+}/tags/list"), route(AssetKind.TAG_LIST, errors(),
        handler("V2TagListHandler"),
        context -> HttpResponses.ok(facet(repository).getTagList(name(context)))));
    // The digest comes out of the matched {digest} token; requireDigest and requireName read the
    // matcher state the TokenMatcher left on the context.
    routes.put(new TokenMatcher("/v2/{name:.+}/manifests/{digest:sha256:[a-f0-9]{64}}"),
        route(AssetKind.MANIFEST, errors(), context -> HttpResponses.ok(facet(repository)
            .getManifestByDigest(name(context), V2Handlers.requireDigest(V2Handlers.matcherState(context))))));
    // The tag lookup also passes the schema version the client prefers, detected from the request;
    // request() always sends Accept with the schema 2 media type.
    routes.put(new TokenMatcher("/v2/{name:.+}/manifests/{tag}"), route(AssetKind.MANIFEST, errors(),
        context -> HttpResponses.ok(facet(repository).getManifestByTag(name(context),
            V2Handlers.tag(V2Handlers.matcherState(context)),
            V2Handlers.detectClientSchemaVersionPreference(context)))));
    return routes;
  }

  /**
   * The first handler stores the asset kind in the context attributes under AssetKind.class and
   * then proceeds, so every handler after it in the chain can read the kind; the rest run in
   * argument order.
   */
  private static List<Handler> route(final AssetKind kind, final Handler... handlers) {
    List<Handler> chain = new ArrayList<>();
    chain.add(context -> {
      context.getAttributes().set(AssetKind.class, kind);
      return context.proceed();
    });
    chain.addAll(Arrays.asList(handlers));
    return chain;
  }

  /**
   * The host's error handler: Docker errors become responses with their status.
   */
  private static Handler errors() {
    // Wraps everything after it in the chain: a V2Exception becomes a response with the
    // exception's status and a JSON body {"errors":[{"code":...}]}, and a V1Exception a response
    // with its HTTP code and no payload; any other exception propagates to the dispatcher.
    return context -> {
      try {
        return context.proceed();
      }
      catch (V2Exception e) {
        return new Response.Builder().status(Status.failure(e.getStatus()))
            .payload(new StringPayload("{\"errors\":[{\"code\":\"" + e.getError().getCode() + "\"}]}",
                "application/json")).build();
      }
      catch (V1Exception e) {
        return new Response.Builder().status(Status.failure(e.getHttpCode())).build();
      }
    };
  }

  /**
   * The simple name is appended to the docker internal package, e.g. "V2CatalogHandler" becomes
   * org.sonatype.nexus.repository.docker.internal.V2CatalogHandler; a class that cannot be found
   * is rethrown as IllegalStateException when the routes are built.
   */
  private Handler handler(final String simpleName) {
    try {
      return (Handler) injector.getInstance(Class.forName("org.sonatype.nexus.repository.docker.internal." + simpleName));
    }
    catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * The {name:.+} token may contain slashes, so a path /v2/library/demo/tags/list yields the name
   * library/demo.
   */
  private static String name(final org.sonatype.nexus.repository.view.Context context) {
    return V2Handlers.requireName(V2Handlers.matcherState(context));
  }

  /**
   * Looked up on each call rather than cached, so the route lambdas and the jobs all go through
   * the repository's attached facet.
   */
  static DockerHostedFacet facet(final Repository repository) {
    return repository.facet(DockerHostedFacet.class);
  }

  // --- jobs

  void push(final byte[] layer, final byte[] config, final String name, final String tag, final Path exportDir)
      throws Exception
  {
    // Walks one image through its whole life: upload both blobs, put and read back the manifest
    // several ways, show refusals and errors, optionally export, then delete the manifest, delete
    // the layer, and purge a stale upload.
    Repository repository = hosted("docker-hosted");
    DockerHostedFacet hosted = facet(repository);
    // Both blobs go up before the manifest is built, because the manifest names their digests and
    // byte sizes.
    DockerDigest layerDigest = uploadBlob(hosted, name, layer, true);
    DockerDigest configDigest = uploadBlob(hosted, name, config, true);
    byte[] manifest = manifest(layer, layerDigest, config, configDigest);
    Content stored = hosted.putManifestByTag(name, tag, new BytesPayload(manifest, SCHEMA2), true);
    // The digest is taken from the Docker-Content-Digest attribute of the stored content rather
    // than computed here, and is then used for every by-digest lookup and the delete below.
    DockerDigest digest = DockerDigest.parse(String.valueOf(stored.getAttributes().get(V2Handlers.DOCKER_CONTENT_DIGEST)));
    System.out.println("manifest digest: " + digest);
    Content byTag = hosted.getManifestByTag(name, tag, V2Manifest.SchemaVersion.SCHEMA2);
    System.out.println("manifest by tag (schema2): " + byTag.getContentType() + ", Docker-Content-Digest "
        + byTag.getAttributes().get(V2Handlers.DOCKER_CONTENT_DIGEST) + ", " + byTag.getSize() + " bytes");
    Content schema1 = hosted.getManifestByTag(name, tag, V2Manifest.SchemaVersion.SCHEMA1);
    System.out.println("manifest by tag (schema1): " + schema1.getContentType() + "\n" + text(schema1));
    Content byDigest = hosted.getManifestByDigest(name, digest);
    System.out.println("manifest by digest: " + byDigest.getContentType() + ", " + byDigest.getSize() + " bytes, same: "
        + Arrays.equals(bytes(byDigest), manifest));
    // Asks for the same digest under a repository name nothing was pushed to and prints whether
    // the bytes returned equal the pushed manifest.
    Content found = hosted.getManifestByDigest("library/elsewhere", digest);
    System.out.println("manifest by digest under library/elsewhere (search): same: "
        + Arrays.equals(bytes(found), manifest));
    System.out.println("tag list: " + text(hosted.getTagList(name)));
    System.out.println("catalog: " + text(hosted.getCatalog()));
    // Only an IllegalStateException counts as a refusal of the re-push; any other exception ends
    // the job.
    try {
      hosted.putManifestByTag(name, tag, new BytesPayload(manifest, SCHEMA2), true);
      System.out.println("re-push of " + tag + ": accepted");
    }
    catch (IllegalStateException e) {
      System.out.println("re-push of " + tag + ": refused: " + e.getMessage());
    }
    // The export runs before the deletes below, so the exported folder still holds the manifest
    // and both blobs.
    if (exportDir != null) {
      export(repository, exportDir);
    }
    try {
      // The completion declares the digest of "other bytes" while sending "these bytes"; the
      // resulting V2Exception is printed, and nothing is printed if none is thrown.
      String uuid = hosted.beginBlobUpload(name);
      hosted.completeBlobUpload(name, uuid, sha256("other bytes".getBytes(StandardCharsets.UTF_8)), Optional.empty(),
          new BytesPayload("these bytes".getBytes(StandardCharsets.UTF_8), "application/octet-stream"));
    }
    catch (V2Exception e) {
      System.out.println("upload with a wrong digest: " + e);
    }
    hosted.deleteManifest(name, digest);
    try {
      hosted.getManifestByTag(name, tag, V2Manifest.SchemaVersion.SCHEMA2);
    }
    catch (V2Exception e) {
      System.out.println("after deleteManifest: " + e);
    }
    hosted.deleteBlob(layerDigest);
    try {
      hosted.getBlob(layerDigest);
    }
    catch (V2Exception e) {
      System.out.println("after deleteBlob: " + e);
    }
    // The upload is started and then purged with a zero age, so it is at least as old as the
    // cutoff when purgeUploads runs.
    String stale = hosted.beginBlobUpload(name);
    hosted.purgeUploads(java.time.Duration.ZERO);
    try {
      hosted.getBlobUploadProgress(name, stale);
    }
    catch (V2Exception e) {
      System.out.println("stale upload after purgeUploads: " + e);
    }
  }

  /**
   * Uploads a blob as a client does: a first chunk, the progress, then the rest with the digest.
   */
  DockerDigest uploadBlob(final DockerHostedFacet hosted, final String name, final byte[] blob, final boolean print)
      throws IOException
  {
    // The digest returned is computed here from the local bytes, not read back from the facet.
    DockerDigest digest = sha256(blob);
    String uuid = hosted.beginBlobUpload(name);
    // The first chunk is half the blob but at least one byte and no more than the blob: 10 bytes
    // gives 5, 1 byte gives 1 with an empty remainder, and 0 bytes gives 0.
    int first = Math.min(blob.length, Math.max(1, blob.length / 2));
    // A first chunk of n bytes declares the closed range [0, n-1], e.g. [0..4] for 5 bytes; an
    // empty first chunk declares no range at all.
    Range<Long> range = hosted.uploadBlobRange(name, uuid,
        first == 0 ? Optional.<Range<Long>>empty() : Optional.of(Range.closed(0L, first - 1L)),
        new BytesPayload(Arrays.copyOfRange(blob, 0, first), "application/octet-stream"));
    // Progress is read between the two chunks, so it reflects only the first chunk.
    long progress = hosted.getBlobUploadProgress(name, uuid);
    // The remaining bytes, from index first to the end, go up with the completion call together
    // with the full digest, and no range is declared for them.
    UploadCompletion completion = hosted.completeBlobUpload(name, uuid, digest, Optional.empty(),
        new BytesPayload(Arrays.copyOfRange(blob, first, blob.length), "application/octet-stream"));
    if (print) {
      System.out.println("blob " + digest + ": first chunk " + range + ", progress " + progress + ", Location "
          + completion.getLocation() + ", range " + completion.getRange());
    }
    return digest;
  }

  static byte[] manifest(final byte[] layer, final DockerDigest layerDigest, final byte[] config,
                         final DockerDigest configDigest)
  {
    // Built by string concatenation; each size is the byte length of the array and each digest is
    // its DockerDigest text, which v1Push relies on to begin with "sha256:".
    return ("{\"schemaVersion\":2,\"mediaType\":\"" + SCHEMA2 + "\","
        + "\"config\":{\"mediaType\":\"application/vnd.docker.container.image.v1+json\",\"size\":" + config.length
        + ",\"digest\":\"" + configDigest + "\"},"
        + "\"layers\":[{\"mediaType\":\"application/vnd.docker.image.rootfs.diff.tar.gzip\",\"size\":" + layer.length
        + ",\"digest\":\"" + layerDigest + "\"}]}").getBytes(StandardCharsets.UTF_8);
  }

  /**
   * A client's push of an image built from the given bytes, without printing.
   */
  DockerDigest pushQuietly(final Repository repository, final String name, final String tag, final String seed)
      throws IOException
  {
    // The seed goes into both the layer and the config bytes, so pushes with different seeds
    // produce different blob and manifest digests even under the same name.
    DockerHostedFacet hosted = facet(repository);
    byte[] layer = ("layer of " + seed).getBytes(StandardCharsets.UTF_8);
    byte[] config = ("{\"architecture\":\"amd64\",\"os\":\"linux\",\"seed\":\"" + seed + "\"}")
        .getBytes(StandardCharsets.UTF_8);
    byte[] manifest = manifest(layer, uploadBlob(hosted, name, layer, false), config,
        uploadBlob(hosted, name, config, false));
    hosted.putManifestByTag(name, tag, new BytesPayload(manifest, SCHEMA2), true);
    // The digest of the manifest bytes computed locally; callers use it as the manifest digest
    // without reading the stored attribute.
    return sha256(manifest);
  }

  void v1(final byte[] layer, final String name, final String tag, final Path exportDir) throws Exception {
    Repository repository = hosted("docker-hosted");
    String layerId = v1Push(facet(repository), layer, name, tag, true);
    DockerHostedFacet hosted = facet(repository);
    System.out.println("getTags: " + text(hosted.getTags(name)));
    System.out.println("getTag: " + text(hosted.getTag(name, tag)));
    System.out.println("getLayerAncestry: " + text(hosted.getLayerAncestry(layerId)));
    if (exportDir != null) {
      export(repository, exportDir);
    }
  }

  String v1Push(final DockerHostedFacet hosted, final byte[] layer, final String name, final String tag,
                final boolean print) throws IOException
  {
    // The layer id is the hex part of the layer's SHA-256, the DockerDigest text with "sha256:"
    // cut off.
    String layerId = sha256(layer).toString().substring("sha256:".length());
    byte[] metadata = ("{\"id\":\"" + layerId + "\",\"architecture\":\"amd64\",\"os\":\"linux\"}")
        .getBytes(StandardCharsets.UTF_8);
    // The images index and layer metadata are put first, and the metadata is read before content
    // and checksum exist, to print how the facet answers for a layer still in progress.
    hosted.putImagesIndex(name, new StringPayload("[{\"id\":\"" + layerId + "\"}]", "application/json"));
    hosted.putLayerMetadata(layerId, new BytesPayload(metadata, "application/json"));
    try {
      hosted.getLayerMetadata(layerId);
    }
    catch (V1Exception e) {
      if (print) {
        System.out.println("layer metadata while in progress: V1Exception " + e.getHttpCode() + " " + e.getMessage());
      }
    }
    hosted.putLayerContent(layerId, new BytesPayload(layer, "application/octet-stream"));
    if (print) {
      // The layer-only hash is offered as the checksum; the value accepted below is computed over
      // more bytes, so this call is expected to fail, and it is only made when printing.
      try {
        hosted.putLayerChecksum(layerId, "sha256:" + layerId);
      }
      catch (V1Exception e) {
        System.out.println("wrong checksum: V1Exception " + e.getHttpCode() + " " + e.getMessage());
      }
    }
    // The checksum covers the metadata, one newline byte, then the layer, e.g. 60 bytes of
    // metadata and a 20-byte layer give 81 bytes with the newline at index 60.
    byte[] checksummed = new byte[metadata.length + 1 + layer.length];
    System.arraycopy(metadata, 0, checksummed, 0, metadata.length);
    checksummed[metadata.length] = '\n';
    System.arraycopy(layer, 0, checksummed, metadata.length + 1, layer.length);
    hosted.putLayerChecksum(layerId, sha256(checksummed).toString());
    // The metadata is read again after the checksum, and the X-Docker-Size and
    // X-Docker-Checksum-Payload attributes of this response are what gets printed.
    Content served = hosted.getLayerMetadata(layerId);
    // The tag body is the layer id as a JSON string, with no extra headers.
    hosted.putTag(name, tag, Collections.emptyMap(), new StringPayload("\"" + layerId + "\"", "application/json"));
    if (print) {
      System.out.println("images index: " + text(hosted.getImagesIndex(name)));
      System.out.println("layer " + layerId + " metadata served, X-Docker-Size "
          + served.getAttributes().get("X-Docker-Size") + ", X-Docker-Checksum-Payload "
          + served.getAttributes().get("X-Docker-Checksum-Payload"));
      System.out.println("layer content: " + hosted.getLayerContent(layerId).getSize() + " bytes");
    }
    return layerId;
  }

  void export(final Repository repository, final Path exportDir) throws IOException {
    // Every asset with a path is written out; the leading "/" of the path is dropped so it
    // resolves under the export folder, e.g. "/v2/x" lands at exportDir/v2/x.
    for (FluentAsset asset : repository.facet(DockerContentFacet.class)
        .findAssets("path IS NOT NULL", Collections.emptyMap())) {
      Path file = exportDir.resolve(asset.path().substring(1));
      Files.createDirectories(file.getParent());
      try (InputStream in = asset.download().openInputStream()) {
        Files.write(file, in.readAllBytes());
      }
      System.out.println("exported " + asset.path().substring(1));
    }
    // The README lies in the same folder, so importFiles later walks it and hands it to the upload
    // handler like any other file.
    Files.write(exportDir.resolve("README"), "Files exported from docker-hosted\n".getBytes(StandardCharsets.UTF_8));
  }

  void importFiles(final Path exportDir) throws Exception {
    // Sets up one Shiro user, importer, whose role carries the add permission on the docker-import
    // repository, and logs that user in before any upload is handled; the repository made below
    // has exactly that name.
    TextConfigurationRealm realm = new TextConfigurationRealm();
    realm.setUserDefinitions("importer = secret, import");
    realm.setRoleDefinitions("import = nexus:repository-view:docker:docker-import:add");
    realm.init();
    SecurityUtils.setSecurityManager(new DefaultSecurityManager(realm));
    SecurityUtils.getSubject().login(new UsernamePasswordToken("importer", "secret"));
    Repository repository = hosted("docker-import");
    DockerUploadHandler handler = new DockerUploadHandler(new ContentPermissionChecker(),
        new SimpleVariableResolverAdapter(), Collections.emptySet());
    List<Path> files;
    try (Stream<Path> walk = Files.walk(exportDir)) {
      // Files are sorted by their slash-separated relative path as a string, so the upload order
      // is the same whatever the platform separator is.
      files = walk.filter(Files::isRegularFile).sorted(
          (a, b) -> relative(exportDir, a).compareTo(relative(exportDir, b))).collect(Collectors.toList());
    }
    for (Path file : files) {
      String path = relative(exportDir, file);
      Content content = handler.handle(repository, file.toFile(), path);
      // A null result from the handler is printed as skipped instead of failing the job.
      System.out.println(path + " -> " + (content == null ? "skipped (null)"
          : content.getContentType() + ", " + content.getSize() + " bytes"));
    }
    DockerHostedFacet hosted = facet(repository);
    System.out.println("catalog: " + text(hosted.getCatalog()));
    // Names come from the catalog text, and each gets both a v2 tag list and a v1 tags lookup; a
    // failure of either is printed and the loop goes on.
    for (String name : names(hosted)) {
      try {
        System.out.println("tag list of " + name + ": " + text(hosted.getTagList(name)));
      }
      catch (V2Exception e) {
        System.out.println("tag list of " + name + ": " + e);
      }
      try {
        System.out.println("v1 tags of " + name + ": " + text(hosted.getTags(name)));
      }
      catch (V1Exception e) {
        System.out.println("v1 tags of " + name + ": " + e.getMessage());
      }
    }
  }

  private static List<String> names(final DockerHostedFacet hosted) throws IOException {
    String catalog = text(hosted.getCatalog());
    List<String> names = new ArrayList<>();
    // The greedy ".*\[" removes everything up to the last '[' and "\].*" everything from the first
    // ']', e.g. {"repositories":["a/b","c"]} leaves "a/b","c"; an empty list leaves "", whose
    // single empty part is skipped.
    for (String part : catalog.replaceAll(".*\\[|\\].*", "").split(",")) {
      if (!part.isEmpty()) {
        names.add(part.replace("\"", ""));
      }
    }
    return names;
  }

  private static String relative(final Path root, final Path file) {
    // On a platform whose separator is a backslash, v2\library\demo becomes v2/library/demo,
    // matching the paths export() wrote.
    return root.relativize(file).toString().replace(File.separatorChar, '/');
  }

  static void purgeUploads(final String hours) throws Exception {
    DockerUploadPurgeTaskDescriptor descriptor = new DockerUploadPurgeTaskDescriptor();
    // Prints the purge task's form fields first, so the field id that the age argument fills is
    // visible.
    for (FormField field : descriptor.getFormFields()) {
      System.out.println("task \"" + descriptor.getName() + "\": field " + field.getId() + " (" + field.getLabel()
          + "), required " + field.isRequired() + ", initial " + field.getInitialValue());
    }
    Path temporary = Files.createTempDirectory("docker-purge");
    UploadManager uploadManager = new UploadManager(new ApplicationDirectories(temporary.toFile()));
    // Upload A receives 10 bytes while upload B is only started, and a stray file is dropped
    // beside them, so the before and after listings show which entries the task removes.
    String a = uploadManager.startUpload("library/a").getUuid();
    uploadManager.add("library/a", a, Optional.empty(), new BytesPayload(new byte[10], "application/octet-stream"));
    String b = uploadManager.startUpload("library/b").getUuid();
    Path uploads = temporary.resolve("docker-uploads");
    Files.write(uploads.resolve("stray"), new byte[]{1});
    System.out.println("upload A " + a + ", upload B " + b + ", files before: " + list(uploads));
    DockerUploadPurgeTask task = new DockerUploadPurgeTask(uploadManager);
    TaskConfiguration configuration = new TaskConfiguration(DockerUploadPurgeTask.class.getName());
    // Without an age argument the field is left unset; configure() runs outside the try, so only
    // an IllegalArgumentException thrown by execute() is caught and printed.
    if (hours != null) {
      configuration.setString(DockerUploadPurgeTask.AGE_FIELD_ID, hours);
    }
    task.configure(configuration);
    try {
      task.execute();
      System.out.println(task.getMessage() + " done, files after: " + list(uploads));
    }
    catch (IllegalArgumentException e) {
      System.out.println("IllegalArgumentException: " + e.getMessage());
    }
  }

  private static List<String> list(final Path directory) throws IOException {
    try (Stream<Path> files = Files.list(directory)) {
      // Names are sorted so the before and after listings compare line for line.
      return files.map(file -> file.getFileName().toString()).sorted().collect(Collectors.toList());
    }
  }

  static void validate(final Path file, final String assetName, final boolean strict) throws Exception {
    Path temporary = Files.createTempDirectory("docker-validate");
    DockerContentValidator validator = new DockerContentValidator(new DefaultContentValidator(),
        new ApplicationDirectories(temporary.toFile()));
    try {
      // The supplier opens a new stream from the file on every call; an IOException is wrapped as
      // UncheckedIOException so it fits the lambda and is then caught and printed like any other
      // RuntimeException.
      System.out.println(validator.determineContentType(strict, () -> {
        try {
          return Files.newInputStream(file);
        }
        catch (IOException e) {
          throw new java.io.UncheckedIOException(e);
        }
      }, null, assetName, null));
    }
    catch (RuntimeException e) {
      System.out.println(e.getClass().getSimpleName() + ": " + e.getMessage());
    }
    // Any dump files the validator left in its failures folder under the temporary directory are
    // listed after the result or the error.
    Path failures = temporary.resolve("docker-content-validation-failures");
    if (Files.isDirectory(failures)) {
      try (Stream<Path> dumps = Files.walk(failures)) {
        dumps.filter(Files::isRegularFile).forEach(dump -> System.out.println("dumped to " + dump));
      }
    }
  }

  void tags(final String name, final String n, final String last) throws Exception {
    Repository repository = hosted("docker-hosted");
    // Three tags under the given name plus one tag under library/other, so the listing shows that
    // only the named repository's tags come back; n and last become the paging parameters, and a
    // Link header is printed when the response has one.
    for (String tag : Arrays.asList("1.0", "1.1", "latest")) {
      pushQuietly(repository, name, tag, name + ":" + tag);
    }
    pushQuietly(repository, "library/other", "1.0", "other");
    printResponse(repository.facet(ViewFacet.class).dispatch(request("/v2/" + name + "/tags/list", n, last)));
  }

  void catalog(final String n, final String last) throws Exception {
    Repository repository = hosted("docker-hosted");
    // Two repository names are pushed, so n and last can page through a catalog of more than one
    // entry.
    pushQuietly(repository, "library/demo", "1.0", "demo");
    pushQuietly(repository, "library/other", "1.0", "other");
    printResponse(repository.facet(ViewFacet.class).dispatch(request("/v2/_catalog", n, last)));
  }

  void groupTags(final String name) throws Exception {
    Repository a = hosted("docker-a");
    // Tag 1.1 exists in both members with different content and library/only-in-b only in
    // docker-b, so the group tag list and catalog show how the members' entries are combined.
    pushQuietly(a, name, "1.0", "a-1.0");
    pushQuietly(a, name, "1.1", "a-1.1");
    Repository b = hosted("docker-b");
    pushQuietly(b, name, "1.1", "b-1.1");
    pushQuietly(b, name, "2.0", "b-2.0");
    pushQuietly(b, "library/only-in-b", "1.0", "b-only");
    Repository group = group("docker-group", "docker-a", "docker-b");
    System.out.print("group tag list: ");
    printResponse(group.facet(ViewFacet.class).dispatch(request("/v2/" + name + "/tags/list", null, null)));
    System.out.print("group catalog: ");
    printResponse(group.facet(ViewFacet.class).dispatch(request("/v2/_catalog", null, null)));
  }

  void groupMiss(final String name, final String reference) throws Exception {
    Repository member = hosted("docker-hosted");
    // The member holds only tag 1.0 of the name; the reference may be any tag or digest, and
    // either the response's status, type and size or the thrown V2Exception is printed.
    pushQuietly(member, name, "1.0", name);
    Repository group = group("docker-group", "docker-hosted");
    try {
      Response response = group.facet(ViewFacet.class).dispatch(request("/v2/" + name + "/manifests/" + reference,
          null, null));
      System.out.println(response.getStatus() + " " + response.getPayload().getContentType() + ", "
          + response.getPayload().getSize() + " bytes");
    }
    catch (V2Exception e) {
      System.out.println(e);
    }
  }

  void search(final String alias, final String value) throws Exception {
    Repository repository = hosted("docker-hosted");
    // Pushes both a schema 2 manifest and a v1 layer under library/demo, so search can be tried
    // against either kind of content.
    DockerDigest digest = pushQuietly(repository, "library/demo", "1.0", "demo");
    String layerId = v1Push(facet(repository), "v1 layer of demo".getBytes(StandardCharsets.UTF_8), "library/demo",
        "v1", false);
    System.out.println("pushed library/demo:1.0 (manifest " + digest + ") and v1 library/demo:v1 (layer " + layerId
        + ")");
    SearchMapping mapping = null;
    // Every mapping is printed, and the last one whose alias equals the argument is kept; with
    // none, the job prints that and stops before searching.
    for (SearchMapping each : new DockerSearchMappings().get()) {
      System.out.println("mapping " + each.getAlias() + " -> " + each.getAttribute() + " (" + each.getDescription()
          + ", " + each.getField().getColumn() + ")");
      if (each.getAlias().equals(alias)) {
        mapping = each;
      }
    }
    if (mapping == null) {
      System.out.println("no mapping " + alias);
      return;
    }
    // The query is a match on the mapping's attribute, limited to docker-hosted and to the first
    // 100 hits from offset 0.
    for (SearchHit hit : searchQueryService.search(RepositoryQueryBuilder.unrestricted(
        QueryBuilders.matchQuery(mapping.getAttribute(), value)).inRepositories("docker-hosted"), 0, 100).getHits()) {
      System.out.println("hit: " + hit.getSourceAsMap().get("name") + " " + hit.getSourceAsMap().get("version"));
    }
  }

  void foreignLayers(final String digest, final List<String> urls) throws Exception {
    DockerContentFacet content = hosted("docker-hosted").facet(DockerContentFacet.class);
    content.updateForeignLayerUrls(digest, urls);
    System.out.println(digest + " -> " + content.getForeignLayerUrls(digest));
    // Appending "0" yields a key that was never written, so the second line shows what a lookup of
    // unknown foreign layers returns.
    System.out.println(digest + "0 -> " + content.getForeignLayerUrls(digest + "0"));
  }

  // --- helpers

  private static Request request(final String path, final String n, final String last) {
    Parameters parameters = new Parameters();
    // Only the paging parameters that were given are set, so passing null leaves the request
    // unpaged.
    if (n != null) {
      parameters.set("n", n);
    }
    if (last != null) {
      parameters.set("last", last);
    }
    Headers headers = new Headers();
    headers.set("Accept", SCHEMA2);
    return new Request("GET", path, parameters, headers);
  }

  private static void printResponse(final Response response) throws IOException {
    // A response with no payload prints only its status; the Link header line is added only when
    // that header is present.
    System.out.println(response.getStatus() + " " + (response.getPayload() == null ? "" : text(response.getPayload()))
        + (response.getHeaders().get("Link") != null ? "\nLink: " + response.getHeaders().get("Link") : ""));
  }

  static DockerDigest sha256(final byte[] bytes) {
    // Guava renders the hash as lowercase hex, the same form the manifest routes' digest pattern
    // accepts.
    return new DockerDigest("sha256", Hashing.sha256().hashBytes(bytes).toString());
  }

  static byte[] read(final String file) throws IOException {
    return Files.readAllBytes(Paths.get(file));
  }

  static byte[] bytes(final Payload payload) throws IOException {
    // Reads the whole payload into memory and closes the stream, so a payload can be opened again
    // by later calls.
    try (InputStream in = payload.openInputStream()) {
      return in.readAllBytes();
    }
  }

  static String text(final Payload payload) throws IOException {
    return new String(bytes(payload), StandardCharsets.UTF_8);
  }
}
