/*
 * Stores and serves Docker content in the datastore content model: image name and tag map to a
 * component, and tags, manifests and blobs map to assets under slash-prefixed paths. Every put
 * that stores content goes through saveAsset. That method saves the blob, writes the docker
 * attribute map only the first time an asset is seen, verifies blob digests, and returns Content
 * carrying a Docker-Content-Digest attribute. Tag and manifest-by-tag writes first get or create
 * the name/tag component and link the asset to it. Foreign-layer URLs are kept as JSON through a
 * separate DAO, each call in its own data session.
 */
package org.sonatype.nexus.repository.docker.internal.datastore.recipe;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.hash.HashCode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;

import org.sonatype.nexus.common.collect.NestedAttributesMap;
import org.sonatype.nexus.common.entity.Continuation;
import org.sonatype.nexus.datastore.api.DataSession;
import org.sonatype.nexus.repository.config.WritePolicy;
import org.sonatype.nexus.repository.content.Asset;
import org.sonatype.nexus.repository.content.RepositoryContent;
import org.sonatype.nexus.repository.content.facet.ContentFacetSupport;
import org.sonatype.nexus.repository.content.fluent.FluentAsset;
import org.sonatype.nexus.repository.content.fluent.FluentAssetBuilder;
import org.sonatype.nexus.repository.content.fluent.FluentComponent;
import org.sonatype.nexus.repository.content.fluent.FluentQuery;
import org.sonatype.nexus.repository.content.store.FormatStoreManager;
import org.sonatype.nexus.repository.docker.internal.AssetKind;
import org.sonatype.nexus.repository.docker.internal.DockerDigest;
import org.sonatype.nexus.repository.docker.internal.DockerFacetUtils;
import org.sonatype.nexus.repository.docker.internal.V2Exception;
import org.sonatype.nexus.repository.docker.internal.datastore.DockerContentFacet;
import org.sonatype.nexus.repository.docker.internal.datastore.store.DockerForeignLayersDAO;
import org.sonatype.nexus.repository.docker.internal.datastore.store.DockerForeignLayersData;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.payloads.TempBlob;

@Named("docker")
public class DockerContentFacetImpl
    extends ContentFacetSupport
    implements DockerContentFacet
{
  /**
   * Key of the repository configuration map holding the latestPolicy flag read by isLatestPolicy.
   */
  private static final String STORAGE_ATTRIBUTE = "storage";

  private static final String LATEST_POLICY_STORAGE_ATTRIBUTE = "latestPolicy";

  /**
   * Path suffix of a latest tag, used when relaxing the write policy.
   */
  private static final String LATEST = "/latest";

  /**
   * Path fragment that marks a manifest addressed by a sha256 digest.
   */
  private static final String MANIFEST_SHA256 = "manifests/sha256";

  private static final String P_NAME = "name";

  @Inject
  public DockerContentFacetImpl(
      @Named("docker") final FormatStoreManager formatStoreManager)
  {
    super(formatStoreManager);
  }

  /**
   * Upgrades ALLOW_ONCE to ALLOW in two cases: the latest policy is on and the path ends with
   * /latest, or the asset is a manifest whose path contains manifests/sha256. Any other policy
   * comes back unchanged. Example: ALLOW_ONCE with latestPolicy true and path
   * /foo/manifests/latest gives ALLOW; with latestPolicy false it stays ALLOW_ONCE.
   */
  @Override
  protected WritePolicy writePolicy(final Asset asset) {
    WritePolicy writePolicy = super.writePolicy(asset);
    if (writePolicy == WritePolicy.ALLOW_ONCE && ((isLatestPolicy() && asset.path().endsWith(LATEST)) || isManifestAndSha256Manifest(asset))) {
      return WritePolicy.ALLOW;
    }
    return writePolicy;
  }

  /**
   * Defaults to false when storage has no latestPolicy entry; the storage map itself must be
   * present in the configuration.
   */
  private boolean isLatestPolicy() {
    return (boolean) ((Map) repository().getConfiguration().getAttributes().get(STORAGE_ATTRIBUTE)).getOrDefault(LATEST_POLICY_STORAGE_ATTRIBUTE, false);
  }

  /**
   * Compares against the kind name as stored on the asset, so a manifest stored under a tag path
   * returns false.
   */
  private boolean isManifestAndSha256Manifest(final Asset asset) {
    if (AssetKind.MANIFEST.name().equals(asset.kind()) && asset.path().contains(MANIFEST_SHA256)) {
      return true;
    }
    return false;
  }

  /**
   * Exact path lookup in this repository only; group fan-out is handled by
   * DockerFacetDatabaseUtils.findAsset.
   */
  public Optional<FluentAsset> findAsset(final String path) {
    return assets().path(path).find();
  }

  /**
   * The Docker tag is stored as the component version.
   */
  public Optional<FluentComponent> findComponentByNameAndTag(final String name, final String tag) {
    return components().name(name).version(tag).find();
  }

  /**
   * Binds the name as a query parameter and uses the total match count as the browse limit, so
   * every matching component comes back in one continuation.
   */
  public Continuation<FluentComponent> findComponentsByName(final String name) {
    String where = String.format("%s=#{filterParams.nameFilter}", P_NAME);
    Map<String, Object> sqlParams = new HashMap<>();
    sqlParams.put("nameFilter", name);

    FluentQuery<FluentComponent> fluentComponentFluentQuery = components().byFilter(where, sqlParams);
    return fluentComponentFluentQuery.browse(fluentComponentFluentQuery.count(), null);
  }

  /**
   * Marks the asset as downloaded before returning its content. The stored docker.content_digest,
   * when present, is copied onto the content as Docker-Content-Digest. Returns empty when no asset
   * exists at the path.
   */
  @Override
  public Optional<Content> get(final String path) {
    Optional<Content> content = Optional.empty();
    Optional<FluentAsset> asset = findAsset(path);
    if (asset.isPresent()) {
      NestedAttributesMap assetAttributes = asset.get().attributes();
      Content assetContent = asset.get().markAsDownloaded().download();
      String digest = (String) assetAttributes.child("docker").get("content_digest");
      if (digest != null) {
        assetContent.getAttributes().set("Docker-Content-Digest", digest);
      }
      content = Optional.of(assetContent);
    }
    return content;
  }

  /**
   * Same count-as-limit browse as findComponentsByName; the filter text and parameters are passed
   * through unchanged.
   */
  public Continuation<FluentAsset> findAssets(final String filter, final Map<String, Object> filterParams) {
    FluentQuery<FluentAsset> fluentAssetsQuery = assets().byFilter(filter, filterParams);
    return fluentAssetsQuery.browse(fluentAssetsQuery.count(),null);
  }

  /**
   * digest is the expected digest, or null when the caller has none. component, when given, links
   * the asset to a tag component. The attributes map is modified in place. An existing asset at
   * the path keeps its original docker attributes, so a re-put does not change its stored digest.
   */
  private Content saveAsset(
      final String path,
      @Nullable final DockerDigest digest,
      final TempBlob blob,
      final Content content,
      final AssetKind assetKind,
      final Map<String, Object> attributes,
      @Nullable final FluentComponent component)
  {
    FluentAssetBuilder assetBuilder = assets().path(path).kind(assetKind.name());
    if (component != null) {
      assetBuilder.component(component);
    }
    FluentAsset asset = assetBuilder.blob(blob).save();
    if (isNewRepositoryContent(asset)) {
      // calculate a generated checksum only if there was no original checksums
      HashCode contentDigest = blob.getHashes().get(DockerFacetUtils.DOCKER_DIGEST_ALGORITHM);
      // Only BLOB assets are verified: if both the expected and computed digests exist and differ,
      // DigestInvalid is thrown before any attributes are written.
      if (assetKind == AssetKind.BLOB && isInvalidBlobDigest(digest, contentDigest)) {
        throw new V2Exception.DigestInvalid("digest mismatch");
      }
      // A caller-supplied digest takes precedence. Otherwise the digest comes from the blob's hash
      // under the Docker algorithm, and with neither, no content_digest is stored.
      if (digest != null) {
        attributes.put("content_digest", digest.toString());
      } else if (contentDigest != null) {
        attributes.put("content_digest",
            new DockerDigest(DockerFacetUtils.DOCKER_DIGEST_ALGORITHM.name(), contentDigest.toString()).toString());
      }
      asset.withAttribute("docker", attributes);
    }
    // Runs for new and existing assets alike. The digest header is read back from the stored
    // attributes, so an existing asset reports its original digest.
    asset.markAsCached(content);
    Content assetContent = asset.download();
    Object storedDigest = asset.attributes().child("docker").get("content_digest");
    if (storedDigest != null) {
      assetContent.getAttributes().set("Docker-Content-Digest", storedDigest);
    }
    return assetContent;
  }

  /**
   * Sets imageName and imageTag only on a newly created component; an existing one keeps its
   * attributes and the passed map is left untouched.
   */
  private FluentComponent getOrCreateComponent(final String name, final String tag, final Map<String, Object> attributes) {
    FluentComponent component = components().name(name).version(tag).getOrCreate();
    if (isNewRepositoryContent(component)) {
      attributes.put("imageName", name);
      attributes.put("imageTag", tag);
      component.withAttribute("docker", attributes);
    }
    return component;
  }

  /**
   * Treats any content that already has an attribute as existing, since newly created assets and
   * components start with none.
   */
  private boolean isNewRepositoryContent(final RepositoryContent repositoryContent) {
    return repositoryContent.attributes().isEmpty();
  }

  /**
   * Ingests into a temporary blob hashed with the Docker algorithms, closed by try-with-resources
   * after saveAsset returns; no expected digest is checked.
   */
  @Override
  public Content put(
      final String path,
      final Content content,
      final AssetKind assetKind,
      final Map<String, Object> attributes)
  {
    try (TempBlob blob = blobs().ingest(content, DockerFacetUtils.HASH_ALGORITHMS)) {
      return saveAsset(path, null, blob, content, assetKind, attributes, null);
    }
  }

  /**
   * For a blob the caller has already ingested; this method does not close it.
   */
  @Override
  public Content put(final String path,
                     final TempBlob blob,
                     final Content content,
                     final AssetKind assetKind,
                     final Map<String, Object> attributes)
  {
    return saveAsset(path, null, blob, content,
        assetKind, attributes, null);
  }

  /**
   * Stores a v1-style tag asset linked to the name/tag component; componentAttributes is used only
   * if that component is new.
   */
  @Override
  public Content putTag(final String name,
                        final String tag,
                        final TempBlob blob,
                        final Content content,
                        final Map<String, Object> assetAttributes,
                        final Map<String, Object> componentAttributes)
  {
    FluentComponent tagComponent = getOrCreateComponent(name, tag, componentAttributes);
    return saveAsset(DockerFacetDatabaseUtils.assetPath(DockerFacetUtils.v1tagName(name, tag)), null,
        blob, content, AssetKind.TAG, assetAttributes, tagComponent);
  }

  /**
   * Fresh empty maps mean a new component gets only imageName and imageTag, and a new asset only
   * content_digest.
   */
  @Override
  public Content putManifestByTag(
      final String name,
      final String tag,
      final DockerDigest digest,
      final TempBlob blob,
      final Content content)
  {
    FluentComponent tagComponent = getOrCreateComponent(name, tag, new HashMap<>());

    return saveAsset(DockerFacetDatabaseUtils.assetPath(DockerFacetUtils.tagName(name, tag)), digest,
        blob, content,
        AssetKind.MANIFEST, new HashMap<>(), tagComponent);
  }

  /**
   * Stores a manifest addressed by digest with no component link.
   */
  @Override
  public Content putManifestByDigest(
      final String path,
      final DockerDigest digest,
      final TempBlob blob,
      final Content content)
  {
    return saveAsset(DockerFacetDatabaseUtils.assetPath(DockerFacetUtils.manifestName(path, digest)), digest,
        blob, content,
        AssetKind.MANIFEST, new HashMap<>(), null);
  }

  /**
   * blobSource becomes the asset kind, so digest verification in saveAsset applies only when it is
   * AssetKind.BLOB.
   */
  @Override
  public Content putBlob(final DockerDigest digest,
                         final Content content,
                         final AssetKind blobSource,
                         final Map<String, Object> attributes)
  {
    try (TempBlob blob = blobs().ingest(content, DockerFacetUtils.HASH_ALGORITHMS)) {
      return saveAsset(DockerFacetDatabaseUtils.assetPath(DockerFacetUtils.blobName(digest)), digest,
          blob, content,
          blobSource, attributes, null);
    }
  }

  /**
   * Selects components with this name whose attribute text matches the pattern below, then sets
   * docker.layerAncestry only where it is missing or differs, so unchanged components are not
   * rewritten.
   */
  @Override
  public void putAncestry(final String name, final String layerId, final List<String> ancestry) {
    String where = String.format("%s=#{filterParams.nameFilter} AND %s LIKE #{filterParams.layerId}", P_NAME, "attributes::text");
    Map<String, Object> sqlParams = new HashMap<>();
    sqlParams.put("nameFilter", name);
    // For layerId abc the pattern is %docker%layerId%abc%, a substring match on the attributes
    // cast to text.
    sqlParams.put("layerId","%docker%layerId%"+layerId+"%");

    FluentQuery<FluentComponent> fluentComponentFluentQuery = components().byFilter(where, sqlParams);
    Continuation<FluentComponent> tagComponents = fluentComponentFluentQuery.browse(fluentComponentFluentQuery.count(), null);
    for (FluentComponent tagComponent : tagComponents) {
      // The docker attributes' backing map is edited and then written back whole with
      // withAttribute.
      Map<String, Object> formatAttributes = tagComponent.attributes().child("docker").backing();
      List<String> currentAncestry = (List<String>) formatAttributes.get("layerAncestry");
      if (currentAncestry == null || !currentAncestry.equals(ancestry)) {
        formatAttributes.put("layerAncestry", ancestry);
        tagComponent.withAttribute("docker", formatAttributes);
      }
    }
  }

  /**
   * Matches assets whose attribute text contains docker, content_digest and the digest's string
   * form in that order. The full match set is browsed before the first asset is taken.
   */
  @Override
  public FluentAsset findAssetByContentDigest(final DockerDigest digest) {
    String where = String.format("%s LIKE #{filterParams.digest}", "attributes::text");
    Map<String, Object> parameters = new HashMap<>();
    parameters.put("digest", "%docker%content_digest%"+digest+"%");
    Continuation<FluentAsset> assets = findAssets(where, parameters);
    // Null when no asset matches; otherwise the first matching asset.
    return assets.size() >= 1 ? assets.iterator().next() : null;
  }

  /**
   * Reads the stored JSON for the digest in its own session and parses it as a string list;
   * ACCEPT_SINGLE_VALUE_AS_ARRAY lets a lone JSON string parse as a one-element list. Returns null
   * when no row exists.
   */
  @Override
  public @Nullable List<String> getForeignLayerUrls(final String digest) throws JsonProcessingException {
    Objects.requireNonNull(digest);
    try (DataSession<?> session = openSession()) {
      DockerForeignLayersDAO dao = session.access(DockerForeignLayersDAO.class);
      DockerForeignLayersData foreignLayerUrls = dao.getForeignLayerUrls(digest);
      ObjectMapper mapper = new ObjectMapper();
      mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
      return (foreignLayerUrls == null) ? null :
          mapper.readValue(foreignLayerUrls.getUrls(), new TypeReference<List<String>>(){});
    }
  }

  /**
   * Serialises urls as a JSON array, passes it to the DAO in a new session, and commits the
   * session's transaction before the session closes.
   */
  @Override
  public void updateForeignLayerUrls(final String digest, final List<String> urls) throws JsonProcessingException {
    Objects.requireNonNull(digest);
    Objects.requireNonNull(urls);
    try (DataSession<?> session = openSession()) {
      DockerForeignLayersDAO dao = session.access(DockerForeignLayersDAO.class);
      ObjectMapper mapper = new ObjectMapper();
      String urlsAsJsonString = mapper.writeValueAsString(urls);
      DockerForeignLayersData data = new DockerForeignLayersData();
      data.setDigest(digest);
      data.setUrls(urlsAsJsonString);

      dao.updateForeignLayerUrls(data);

      session.getTransaction().commit();
    }
  }

  /**
   * True only when both digests are present and differ; a missing side skips the check. The
   * computed hash is wrapped in a DockerDigest with the Docker algorithm name, so both sides are
   * compared in the same string form.
   */
  private boolean isInvalidBlobDigest(
      final DockerDigest digest, final HashCode calculatedDigest)
  {
    return digest != null && calculatedDigest != null &&
        !digest.toString().equals(new DockerDigest(DockerFacetUtils.DOCKER_DIGEST_ALGORITHM.name(), calculatedDigest.toString()).toString());
  }
}
