/*
 * Sets up in-memory host pieces (two blob stores, a repository manager and a component database)
 * and runs one Docker job chosen by the first command-line argument. Each job builds its own
 * repositories through repository or proxyRepository and fills them inside a storage transaction
 * with put, blob, manifest and image. It then hands them to a Docker proxy facet, GC facet,
 * component director, browse node generator or write policy selector, and prints the results or
 * the stored assets. put is the single write path for assets: it reuses an asset of the same name,
 * records its kind and content digest, and stores the blob with a SHA-256 hash. All jobs share the
 * blob stores registered in the constructor, so repositories refer to them by the names "default"
 * and "second".
 */
package examples;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableMap;
import com.google.common.hash.Hashing;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.common.app.ApplicationDirectories;
import org.sonatype.nexus.common.event.EventManager;
import org.sonatype.nexus.common.hash.HashAlgorithm;
import org.sonatype.nexus.common.node.NodeAccess;
import org.sonatype.nexus.repository.Format;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.config.ConfigurationFacet;
import org.sonatype.nexus.repository.config.WritePolicy;
import org.sonatype.nexus.repository.docker.DockerWritePolicySelector;
import org.sonatype.nexus.repository.docker.internal.AssetKind;
import org.sonatype.nexus.repository.docker.internal.DockerBrowseNodeGenerator;
import org.sonatype.nexus.repository.docker.internal.DockerContentValidator;
import org.sonatype.nexus.repository.docker.internal.DockerFacetUtils;
import org.sonatype.nexus.repository.docker.internal.DockerProxyFacetImpl;
import org.sonatype.nexus.repository.docker.internal.V2Exception;
import org.sonatype.nexus.repository.docker.internal.V2Manifest;
import org.sonatype.nexus.repository.docker.internal.V2ManifestUtil;
import org.sonatype.nexus.repository.docker.internal.orient.DockerComponentDirector;
import org.sonatype.nexus.repository.docker.internal.orient.DockerGCFacetImpl;
import org.sonatype.nexus.repository.httpclient.HttpClientFacet;
import org.sonatype.nexus.repository.manager.RepositoryManager;
import org.sonatype.nexus.repository.storage.Asset;
import org.sonatype.nexus.repository.storage.AssetEntityAdapter;
import org.sonatype.nexus.repository.storage.Bucket;
import org.sonatype.nexus.repository.storage.Component;
import org.sonatype.nexus.repository.storage.ComponentDatabase;
import org.sonatype.nexus.repository.storage.DefaultContentValidator;
import org.sonatype.nexus.repository.storage.StorageFacet;
import org.sonatype.nexus.repository.storage.StorageTx;
import org.sonatype.nexus.repository.storage.WritePolicySelector;
import org.sonatype.nexus.repository.types.HostedType;
import org.sonatype.nexus.repository.types.ProxyType;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Headers;
import org.sonatype.nexus.repository.view.Parameters;
import org.sonatype.nexus.repository.view.Request;
import org.sonatype.nexus.repository.view.matchers.token.TokenMatcher;
import org.sonatype.nexus.transaction.UnitOfWork;
import stubs.peers.DockerRegistryServer;

/**
 * Plays the repository manager for the orient-flavoured Docker pieces: the proxy (027) against the registry
 * stand-in, garbage collection and component move (029), browse paths (031) and the "latest" write policy (026),
 * one job per sub-command on the input given.
 */
public class DockerOrientExample
{
  /**
   * Media type sent in the Accept header of every proxy request, written into schema2 manifests,
   * and used as their stored content type.
   */
  static final String SCHEMA2 = "application/vnd.docker.distribution.manifest.v2+json";

  static final String OCI_INDEX = "application/vnd.oci.image.index.v1+json";

  /**
   * Shared serializer for both the manifests built by manifestJson and the image index built in
   * gc.
   */
  static final ObjectMapper MAPPER = new ObjectMapper();

  final BlobStoreManager blobStoreManager = new BlobStoreManager();

  final RepositoryManager repositoryManager = new RepositoryManager();

  /**
   * Built on the shared blob store manager, so asset blobs written through any repository's
   * transaction land in the stores registered in the constructor.
   */
  final ComponentDatabase db = new ComponentDatabase(blobStoreManager);

  final Format docker = new Format("docker");

  /**
   * Registers the two named blob stores that every job selects by name: gc puts a second
   * repository on "second", and move puts the production repository there.
   */
  public DockerOrientExample() {
    for (String name : Arrays.asList("default", "second")) {
      BlobStoreConfiguration configuration = blobStoreManager.newConfiguration();
      configuration.setName(name);
      blobStoreManager.add(new BlobStore(configuration));
    }
  }

  public static void main(final String[] args) throws Exception {
    // With no arguments the usage line is printed and the process exits with status 2 before any
    // repository is built.
    if (args.length == 0) {
      System.err.println("usage: DockerOrientExample proxy|gc|move|browse|write-policy <arguments>");
      System.exit(2);
    }
    DockerOrientExample host = new DockerOrientExample();
    // rest drops the command name, so rest[0] is the job's first argument; a job given fewer
    // arguments than it reads fails with ArrayIndexOutOfBoundsException.
    String[] rest = Arrays.copyOfRange(args, 1, args.length);
    switch (args[0]) {
      case "proxy":
        host.proxy(rest[0], rest[1], rest[2], rest.length > 3 && "token".equals(rest[3]));
        break;
      case "gc":
        // Boolean.parseBoolean yields true only for "true" in any letter case, so any other text
        // disables onlyUnusedBySameRepo; the third argument must be exactly "offline".
        host.gc(Integer.parseInt(rest[0]), Boolean.parseBoolean(rest[1]), rest.length > 2 && "offline".equals(rest[2]));
        break;
      case "move":
        host.move(rest[0], rest[1]);
        break;
      case "browse":
        // Component name and version are taken only when both are present: "browse a/b c" passes a
        // null component name, because the second argument is then ignored.
        host.browse(rest[0], rest.length > 2 ? rest[1] : null, rest.length > 2 ? rest[2] : null);
        break;
      case "write-policy":
        host.writePolicy(rest[0], Boolean.parseBoolean(rest[1]));
        break;
      default:
        System.err.println("unknown command: " + args[0]);
        System.exit(2);
    }
    // Reached only when the job returns normally; any exception from a job propagates out of main
    // instead.
    System.exit(0);
  }

  // --- host: repositories

  Repository repository(final String name, final String blobStore, final WritePolicySelector selector,
                        final Map<String, Object> storage) throws Exception
  {
    // blobStoreName is set before the caller's storage map is applied, so a storage map carrying
    // its own blobStoreName would replace it.
    Configuration configuration = new Configuration();
    configuration.attributes("storage").set("blobStoreName", blobStore);
    storage.forEach(configuration.attributes("storage")::set);
    Repository repository = new Repository(name, docker, new HostedType(), configuration);
    // Events are run on the calling thread through Runnable::run; the selector may be null and no
    // content validator is given, unlike the proxy repository.
    repository.attach(new StorageFacet(db, new EventManager(Runnable::run), selector, null));
    repository.start();
    // Registered with the shared repository manager after start, so the GC facet and component
    // director, which receive that manager, can see it.
    repositoryManager.add(repository);
    return repository;
  }

  Repository proxyRepository(final String remoteUrl) throws Exception {
    Configuration configuration = new Configuration();
    configuration.attributes("storage").set("blobStoreName", "default");
    configuration.attributes("proxy").set("remoteUrl", remoteUrl);
    configuration.attributes("proxy").set("contentMaxAge", -1);
    configuration.attributes("proxy").set("metadataMaxAge", 3600);
    configuration.attributes("dockerProxy").set("indexType", "REGISTRY");
    Repository repository = new Repository("docker-proxy", docker, new ProxyType(), configuration);
    repository.attach(new ConfigurationFacet());
    // the host's content validator of the format decides the stored content types
    DockerContentValidator validator = new DockerContentValidator(new DefaultContentValidator(),
        new ApplicationDirectories(Files.createTempDirectory("docker-proxy").toFile()));
    // No write policy selector here; the Docker content validator, backed by a temporary
    // directory, is the part that differs from hosted repositories.
    repository.attach(new StorageFacet(db, new EventManager(Runnable::run), null, validator));
    repository.attach(new HttpClientFacet());
    repository.attach(new DockerProxyFacetImpl());
    repository.start();
    repositoryManager.add(repository);
    return repository;
  }

  static StorageTx tx(final Repository repository) {
    // Each call takes a transaction from the facet's supplier; jobs fetch one and reuse it for all
    // their writes to that repository.
    return repository.facet(StorageFacet.class).txSupplier().get();
  }

  /**
   * Stores a Docker asset (new, or the one of that name) as the orient hosted facet would: kind, blob with its sha256 and the content digest.
   */
  static Asset put(final StorageTx tx, final Repository repository, final Component component, final String name,
                   final byte[] bytes, final String contentType, final AssetKind kind) throws Exception
  {
    // Lookup is by exact name within the repository's bucket, so a second put with the same name
    // updates that asset and keeps its original component instead of creating a duplicate.
    Bucket bucket = tx.findBucket(repository);
    Asset asset = tx.findAssetWithProperty("name", name, bucket);
    if (asset == null) {
      // A null component creates a format-level asset that no component owns, as done for blobs
      // and digest-named manifests.
      asset = component == null ? tx.createAsset(bucket, repository.getFormat()) : tx.createAsset(bucket, component);
      asset.name(name);
    }
    asset.formatAttributes().set("asset_kind", kind.name());
    // The supplier opens a fresh stream over the same array on every call, so the blob can be read
    // more than once.
    Supplier<InputStream> content = () -> new java.io.ByteArrayInputStream(bytes);
    tx.setBlob(asset, name, content, Collections.singletonList(HashAlgorithm.SHA256), null, contentType, false);
    // Computed from the same bytes that were stored, so the attribute always matches the blob
    // written on the line above.
    asset.formatAttributes().set("content_digest", digest(bytes));
    // Saved last, so the kind, blob and digest are persisted together.
    tx.saveAsset(asset);
    return asset;
  }

  static String digest(final byte[] bytes) {
    // Guava prints the hash as 64 lowercase hex digits, giving "sha256:" followed by those digits,
    // the form the Docker name helpers and manifests use.
    return "sha256:" + Hashing.sha256().hashBytes(bytes);
  }

  static byte[] blob(final StorageTx tx, final Repository repository, final String text) throws Exception {
    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    // The asset is named after its own digest, so storing the same text twice in one repository
    // updates one asset rather than adding a second.
    put(tx, repository, null, DockerFacetUtils.blobName(digest(bytes)), bytes, "application/octet-stream",
        AssetKind.BLOB);
    return bytes;
  }

  static byte[] manifestJson(final String mediaType, final String configDigest, final String... layerDigests)
      throws Exception
  {
    List<Map<String, Object>> layers = new ArrayList<>();
    for (String layer : layerDigests) {
      layers.add(ImmutableMap.of("mediaType", "application/vnd.docker.image.rootfs.diff.tar.gzip", "digest", layer));
    }
    // LinkedHashMap keeps the key order schemaVersion, mediaType, config, layers, so equal inputs
    // give equal bytes and therefore the same digest.
    Map<String, Object> manifest = new java.util.LinkedHashMap<>();
    manifest.put("schemaVersion", 2);
    // A null mediaType leaves the key out, which gc uses for the index child that lacks its own
    // mediaType.
    if (mediaType != null) {
      manifest.put("mediaType", mediaType);
    }
    manifest.put("config", ImmutableMap.of("mediaType", "application/vnd.docker.container.image.v1+json",
        "digest", configDigest));
    manifest.put("layers", layers);
    return MAPPER.writeValueAsBytes(manifest);
  }

  /**
   * Stores a manifest by digest and, with a tag, a tag component with the tag asset.
   */
  static Component manifest(final StorageTx tx, final Repository repository, final String name, final String tag,
                            final byte[] manifest, final String contentType) throws Exception
  {
    // The manifest is always stored under its digest name without a component; a tag adds a second
    // copy of the same bytes, and so the same content digest, under the tag name.
    put(tx, repository, null, DockerFacetUtils.manifestName(name, digest(manifest)), manifest, contentType,
        AssetKind.MANIFEST);
    if (tag == null) {
      return null;
    }
    // The tag becomes the component version, and the tag asset is attached to this component while
    // the digest-named copy stays ownerless.
    Component component = tx.createComponent(tx.findBucket(repository), repository.getFormat()).name(name).version(tag);
    tx.saveComponent(component);
    put(tx, repository, component, DockerFacetUtils.tagName(name, tag), manifest, contentType, AssetKind.MANIFEST);
    return component;
  }

  /**
   * A schema2 image (config and one layer blob) stored by digest, tagged when a tag is given.
   */
  static Component image(final StorageTx tx, final Repository repository, final String name, final String tag,
                         final String seed) throws Exception
  {
    // Blobs are stored before the manifest, so every digest the manifest lists already exists as a
    // BLOB asset; the seed keeps configs and layers of different images apart.
    byte[] config = blob(tx, repository, "{\"config\":\"" + seed + "\"}");
    byte[] layer = blob(tx, repository, "layer " + seed);
    return manifest(tx, repository, name, tag, manifestJson(SCHEMA2, digest(config), digest(layer)), SCHEMA2);
  }

  void printAssets(final Repository repository) {
    StorageTx tx = tx(repository);
    System.out.println(repository.getName() + ":");
    // Opens a new transaction per call and prints each asset's name, kind, content type and the
    // name of the blob store holding its blob.
    for (Asset asset : tx.browseAllPartiallyByLimit(tx.findBucket(repository))) {
      System.out.println("  " + asset.name() + "  " + asset.formatAttributes().get("asset_kind") + "  "
          + asset.contentType() + "  blob " + asset.blobRef().getStore());
    }
  }

  // --- jobs

  void proxy(final String folder, final String name, final String tag, final boolean token) throws Exception {
    DockerRegistryServer registry = new DockerRegistryServer(Paths.get(folder), token);
    registry.start();
    try {
      Repository repository = proxyRepository(registry.url().toString());
      DockerProxyFacetImpl proxy = repository.facet(DockerProxyFacetImpl.class);
      System.out.println("registry stand-in at " + registry.url() + (token ? " (bearer tokens)" : ""));
      // Two identical rounds: the per-round request count is the difference of the registry's
      // counter before and after, so the rounds can be compared, while token requests are counted
      // in total.
      for (int round = 1; round <= 2; round++) {
        int before = registry.requestCount();
        System.out.println("round " + round + ":");
        Content manifest = get(proxy, repository, "/v2/" + name + "/manifests/" + tag, AssetKind.MANIFEST,
            "/v2/{name:.+}/manifests/{tag}");
        print("manifest " + tag, manifest);
        V2Manifest parsed;
        try (InputStream in = manifest.openInputStream()) {
          // The bytes are read once into an array because readManifest takes a stream supplier,
          // and the content stream cannot be reopened after being consumed.
          byte[] bytes = in.readAllBytes();
          parsed = V2Manifest.readManifest(() -> new java.io.ByteArrayInputStream(bytes), name,
              manifest.getContentType());
        }
        // Each digest referenced by the parsed manifest is fetched through the blob route, so the
        // blobs that round requests follow from the manifest the registry returns.
        for (Object digest : parsed.referencedDigests()) {
          print("blob", get(proxy, repository, "/v2/" + name + "/blobs/" + digest, AssetKind.BLOB,
              "/v2/{name:.+}/blobs/{digest}"));
        }
        print("tag list", get(proxy, repository, "/v2/" + name + "/tags/list", AssetKind.TAG_LIST,
            "/v2/{name:.+}/tags/list"));
        System.out.println("  requests to the registry: " + (registry.requestCount() - before)
            + ", token requests so far: " + registry.requestCount("/token"));
      }
      printAssets(repository);
      // A tag expected to be unknown: a V2Exception has its status, error code and message
      // printed, and any other exception ends the job.
      try {
        get(proxy, repository, "/v2/" + name + "/manifests/missing", AssetKind.MANIFEST, "/v2/{name:.+}/manifests/{tag}");
      }
      catch (V2Exception e) {
        System.out.println("missing tag: V2Exception " + e.getStatus() + " " + e.getError().getCode() + " "
            + e.getError().getMessage());
      }
    }
    finally {
      // The registry is stopped even when a request or parse above fails.
      registry.stop();
    }
  }

  static Content get(final DockerProxyFacetImpl proxy, final Repository repository, final String path,
                     final AssetKind kind, final String route) throws Exception
  {
    Headers headers = new Headers().set("Accept", SCHEMA2);
    Context context = new Context(repository, new Request("GET", path, new Parameters(), headers),
        Collections.emptyList());
    // The asset kind travels as a context attribute keyed by its class, next to the request.
    context.getAttributes().set(AssetKind.class, kind);
    // The path must fit the route template, e.g. /v2/library/a/manifests/1.0 against
    // /v2/{name:.+}/manifests/{tag}, where name:.+ allows slashes in the name; a path that fits no
    // route raises IllegalArgumentException before the facet is called.
    if (!new TokenMatcher(route).matches(context)) {
      throw new IllegalArgumentException("no route for " + path);
    }
    return proxy.get(context);
  }

  static void print(final String label, final Content content) {
    // The digest is read from the Docker-Content-Digest content attribute.
    System.out.println("  " + label + ": " + content.getContentType() + ", " + content.getSize() + " bytes, digest "
        + content.getAttributes().get("Docker-Content-Digest"));
  }

  void gc(final int hours, final boolean onlyUnusedBySameRepo, final boolean offline) throws Exception {
    // The fixture holds a tagged image, an untagged image, a blob no manifest lists, a tagged
    // multi-platform index with two untagged child manifests, and v1 layer data.
    Repository repository = repository("docker-orient", "default", null, Collections.emptyMap());
    StorageTx tx = tx(repository);
    image(tx, repository, "library/a", "1.0", "a");
    // No tag, so only the digest-named manifest is stored and no component owns it.
    image(tx, repository, "library/b", null, "b");
    byte[] orphan = blob(tx, repository, "orphan");
    // an index tagged "multi" listing two manifests, the second without its own mediaType
    byte[] config = blob(tx, repository, "{\"config\":\"multi\"}");
    List<Map<String, Object>> listed = new ArrayList<>();
    for (String seed : Arrays.asList("amd64", "arm64")) {
      byte[] layer = blob(tx, repository, "layer " + seed);
      // The amd64 child carries the schema2 mediaType and is stored with that content type; the
      // arm64 child has no mediaType and is stored as application/json.
      byte[] child = manifestJson("amd64".equals(seed) ? SCHEMA2 : null, digest(config), digest(layer));
      manifest(tx, repository, "library/multi", null, child, "amd64".equals(seed) ? SCHEMA2 : "application/json");
      // Each index entry uses the digest of the exact child bytes stored, so the index refers to
      // the child manifest assets above.
      listed.add(ImmutableMap.of("digest", digest(child), "platform", ImmutableMap.of("architecture", seed)));
    }
    manifest(tx, repository, "library/multi", "multi",
        MAPPER.writeValueAsBytes(ImmutableMap.of("schemaVersion", 2, "mediaType", OCI_INDEX, "manifests", listed)),
        OCI_INDEX);
    // v1: a tag of layer L whose ancestry [L, P] is only on L's metadata asset; Q is unused
    String l = "1111111111111111";
    String p = "2222222222222222";
    String q = "3333333333333333";
    Component v1 = tx.createComponent(tx.findBucket(repository), docker).name("library/v1").version("latest");
    v1.formatAttributes().set("layerId", l);
    tx.saveComponent(v1);
    Asset metadata = put(tx, repository, null, DockerFacetUtils.v1layerMetadataName(l),
        "{\"id\":\"1111111111111111\"}".getBytes(StandardCharsets.UTF_8), "application/json", AssetKind.LAYER_METADATA);
    metadata.formatAttributes().set("layerId", l);
    metadata.formatAttributes().set("ancestry", Arrays.asList(l, p));
    // Content assets for all three layer ids are stored, and each is given its own layerId.
    for (String layerId : Arrays.asList(l, p, q)) {
      put(tx, repository, null, DockerFacetUtils.v1layerContentName(layerId), layerId.getBytes(StandardCharsets.UTF_8),
          "application/octet-stream", AssetKind.LAYER_CONTENT).formatAttributes().set("layerId", layerId);
    }
    // With onlyUnusedBySameRepo false, a second repository on blob store "second" gets a manifest
    // whose layer is the digest of the orphan blob, so another repository refers to that digest.
    if (!onlyUnusedBySameRepo) {
      Repository other = repository("docker-other", "second", null, Collections.emptyMap());
      StorageTx otherTx = tx(other);
      byte[] otherConfig = blob(otherTx, other, "{\"config\":\"other\"}");
      manifest(otherTx, other, "library/other", "1.0", manifestJson(SCHEMA2, digest(otherConfig), digest(orphan)),
          SCHEMA2);
    }
    // Leaves the assets at least a few milliseconds old when collection runs.
    Thread.sleep(5);
    printAssets(repository);
    if (offline) {
      // Only the "default" store is made unavailable; "second", used by docker-other, stays
      // available.
      blobStoreManager.get("default").setAvailable(false);
    }
    DockerGCFacetImpl gc = new DockerGCFacetImpl(new V2ManifestUtil(), repositoryManager, blobStoreManager, 500, 50000);
    // Attached after the fixture is written; the age in hours and the same-repository flag are
    // passed straight through from the command line.
    repository.attach(gc);
    gc.deleteUnusedManifestsAndImages(hours, onlyUnusedBySameRepo);
    System.out.println("after garbage collection (" + hours + " hours, onlyUnusedBySameRepo " + onlyUnusedBySameRepo
        + (offline ? ", blob store offline" : "") + "):");
    printAssets(repository);
  }

  void move(final String name, final String tag) throws Exception {
    Repository dev = repository("docker-dev", "default", null, Collections.emptyMap());
    // prod sits on the other blob store, with ALLOW_ONCE and the latest policy switched on.
    Repository prod = repository("docker-prod", "second", null,
        ImmutableMap.of("writePolicy", WritePolicy.ALLOW_ONCE.name(), "latestPolicy", true));
    StorageTx tx = tx(dev);
    Component component = image(tx, dev, name, tag, name + ":" + tag);
    // The tag asset found here is the one handed to beforeMove and copied into prod.
    Asset tagAsset = tx.findAssetWithProperty("name", DockerFacetUtils.tagName(name, tag), tx.findBucket(dev));
    printAssets(dev);

    DockerComponentDirector director = new DockerComponentDirector(new V2ManifestUtil(), repositoryManager,
        new AssetEntityAdapter(db), blobStoreManager, new NodeAccess());
    System.out.println("allowMoveFrom(docker-dev) " + director.allowMoveFrom(dev) + ", allowMoveTo(docker-prod) "
        + director.allowMoveTo(prod) + ", allowMoveTo(" + component.toStringExternal() + ", docker-prod) "
        + director.allowMoveTo(component, prod));
    // beforeMove and the host's move run in one unit of work opened on dev's supplier; end in the
    // finally block closes it even if the move fails.
    UnitOfWork.begin(dev.facet(StorageFacet.class).txSupplier());
    try {
      director.beforeMove(component, Collections.singletonList(tagAsset), dev, prod);
      // the host's move: the component and its tag asset go to the destination
      StorageTx moveTx = UnitOfWork.currentTx();
      Component moved = moveTx.createComponent(moveTx.findBucket(prod), docker).name(name).version(tag);
      moveTx.saveComponent(moved);
      byte[] bytes;
      // The tag manifest's bytes are read out first because put takes a byte array and writes a
      // new blob into prod.
      try (InputStream in = moveTx.requireBlob(tagAsset.blobRef()).getInputStream()) {
        bytes = in.readAllBytes();
      }
      put(moveTx, prod, moved, tagAsset.name(), bytes, tagAsset.contentType(), AssetKind.MANIFEST);
      // The source component is deleted only after its tag asset has been recreated under the new
      // component in prod.
      moveTx.deleteComponent(component);
    }
    finally {
      UnitOfWork.end();
    }
    printAssets(dev);
    printAssets(prod);
    for (String version : Arrays.asList("1.0", "latest")) {
      // These components are built but never saved; they exist only to ask the director whether
      // redeploying version 1.0 or latest into prod is allowed.
      Component redeploy = tx.createComponent(tx.findBucket(prod), docker).name(name).version(version);
      System.out.println("redeployAllowed(docker-prod, " + version + ") " + director.redeployAllowed(prod, redeploy));
    }
  }

  void browse(final String assetName, final String componentName, final String version) throws Exception {
    Repository repository = repository("docker-orient", "default", null, Collections.emptyMap());
    StorageTx tx = tx(repository);
    // Neither component nor asset is saved; the generator receives only the in-memory objects,
    // with a null component when no component name was given.
    Component component = componentName == null ? null
        : tx.createComponent(tx.findBucket(repository), docker).name(componentName).version(version);
    Asset asset = tx.createAsset(tx.findBucket(repository), docker).name(assetName);
    System.out.println(new DockerBrowseNodeGenerator().computeAssetPath(asset, component));
  }

  void writePolicy(final String assetName, final boolean latestPolicy) throws Exception {
    // The selector is created before the repository because the storage facet takes it, and it
    // only receives the configuration once repository() has built it.
    DockerWritePolicySelector selector = new DockerWritePolicySelector(null);
    Repository repository = repository("docker-orient", "default", selector,
        ImmutableMap.of("writePolicy", WritePolicy.ALLOW_ONCE.name(), "latestPolicy", latestPolicy));
    selector.setConfiguration(repository.getConfiguration());
    StorageTx tx = tx(repository);
    Asset asset = put(tx, repository, null, assetName, "first".getBytes(StandardCharsets.UTF_8), SCHEMA2,
        AssetKind.MANIFEST);
    // Prints the policy the selector chooses for this asset name when the repository policy is
    // ALLOW_ONCE, with latestPolicy as given.
    System.out.println("select(" + assetName + ", ALLOW_ONCE) = " + selector.select(asset, WritePolicy.ALLOW_ONCE));
    try {
      // put finds the first asset by name and writes a new blob over it; an IllegalStateException
      // from that write is reported as a refusal, and any other exception propagates.
      put(tx, repository, null, assetName, "second".getBytes(StandardCharsets.UTF_8), SCHEMA2, AssetKind.MANIFEST);
      System.out.println("second write accepted");
    }
    catch (IllegalStateException e) {
      System.out.println("second write refused: " + e.getMessage());
    }
  }
}
