/*
 * Static helpers that look up and create components and assets inside a StorageTx, parse V1 and V2
 * JSON bodies with one shared Jackson mapper, check SHA-256 digests and build the asset paths for
 * V1 images and repositories and for V2 manifests, blobs, tag lists and the catalog. The
 * getOrCreate helpers set names and format attributes on assets but never call tx.saveAsset.
 * saveAsset is where the blob is stored, content_digest is filled in and checked, and the asset is
 * saved. toContent turns a stored asset and its blob back into Content. JSON parse failures are
 * rethrown as V1Exception or V2Exception types.
 */
package org.sonatype.nexus.repository.docker.internal;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.collect.Lists;
import com.google.common.hash.Funnels;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;
import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonatype.nexus.blobstore.api.Blob;
import org.sonatype.nexus.common.collect.AttributesMap;
import org.sonatype.nexus.common.collect.NestedAttributesMap;
import org.sonatype.nexus.common.hash.HashAlgorithm;
import org.sonatype.nexus.repository.Format;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.storage.Asset;
import org.sonatype.nexus.repository.storage.AssetBlob;
import org.sonatype.nexus.repository.storage.Bucket;
import org.sonatype.nexus.repository.storage.Component;
import org.sonatype.nexus.repository.storage.Query;
import org.sonatype.nexus.repository.storage.StorageTx;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.Payload;
import org.sonatype.nexus.repository.view.payloads.BlobPayload;

import static org.sonatype.nexus.common.hash.HashAlgorithm.SHA256;
import static org.sonatype.nexus.repository.docker.internal.DockerV1Routes.V1_IMAGES;
import static org.sonatype.nexus.repository.docker.internal.DockerV1Routes.V1_REPOSITORIES;
import static org.sonatype.nexus.repository.docker.internal.DockerV2Routes.V2;
import static org.sonatype.nexus.repository.docker.internal.DockerV2Routes.V2_BLOBS;

/**
 * Docker facet utilities.
 */
public final class DockerFacetUtils
{
  private static final Logger log = LoggerFactory.getLogger(DockerFacetUtils.class);

  /**
   * One ObjectMapper shared by every read method in this class; nothing here reconfigures it after
   * creation.
   */
  static final ObjectMapper mapper = new ObjectMapper();

  /**
   * Hash algorithms passed to tx.setBlob and Content.extractFromAsset; it holds only SHA256, the
   * same algorithm whose checksum saveAsset turns into content_digest.
   */
  static final List<HashAlgorithm> hashAlgorithms = Lists.newArrayList(SHA256);

  public static final HashAlgorithm DOCKER_DIGEST_ALGORITHM = SHA256;

  /**
   * The same list instance as hashAlgorithms, not a copy, so a change made through either name is
   * seen through both.
   */
  public static final List<HashAlgorithm> HASH_ALGORITHMS = hashAlgorithms;

  public static final TypeReference<Map<String, String>> V1_TAG_TYPE_REF = new TypeReference<Map<String, String>>()
  {
  };

  public static final TypeReference<List<Map<String, Object>>> V1_IMAGE_INDEX_TYPE_REF =
      new TypeReference<List<Map<String, Object>>>()
      {
      };

  public static final TypeReference<Map<String, Object>> JSON_AS_MAP_TYPE_REF = new TypeReference<Map<String, Object>>()
  {
  };

  /**
   * A layer id is exactly 16 or exactly 64 lowercase hex characters; uppercase letters or any
   * other length, such as 63 characters, are rejected.
   */
  private static final Pattern validLayerId = Pattern.compile("^([a-f0-9]{16}|[a-f0-9]{64})$");

  /**
   * Returns content for an asset and blob.
   */
  static Content toContent(final Asset asset, final Blob blob) {
    // The payload streams from the blob with the asset's content type. The DOCKER_CONTENT_DIGEST
    // attribute is added only when the asset recorded a content_digest, so content from an asset
    // without one lacks that attribute.
    Content content = new Content(new BlobPayload(blob, asset.requireContentType()));
    Content.extractFromAsset(asset, hashAlgorithms, content.getAttributes());
    String contentDigest = asset.formatAttributes().get("content_digest", String.class);
    if (contentDigest != null) {
      content.getAttributes().set(V2Handlers.DOCKER_CONTENT_DIGEST, contentDigest);
    }
    return content;
  }

  /**
   * Find the component for the given name and tag
   */
  @Nullable
  static Component findComponent(final StorageTx tx, final Repository repository, final String name, final String tag) {
    // Matches on component name and on version, which holds the tag, in this one repository. If
    // several match, the first one the query yields is returned; if none match, the result is
    // null.
    Iterable<Component> components =
        tx.findComponents(Query.builder().where("name").eq(name).and("version").eq(tag).build(),
            Collections.singletonList(repository));
    if (components.iterator().hasNext()) {
      return components.iterator().next();
    }
    return null;
  }

  /**
   * Find an asset having the provided content digest.
   */
  @Nullable
  static Asset findAssetByContentDigest(final StorageTx tx, final Repository repository, final String digest) {
    // Searches the property path attributes[docker][content_digest] within the repository's
    // bucket, so the digest text must match the stored value exactly.
    String digestProp = String.format("%s[%s][%s]", "attributes", "docker", "content_digest");
    return tx.findAssetWithProperty(digestProp, digest, tx.findBucket(repository));
  }

  @Nullable
  static Asset findAssetByContentDigest(final StorageTx tx, final Repository repository, final DockerDigest digest) {
    // A null DockerDigest is passed on as a null string rather than failing here.
    return findAssetByContentDigest(tx, repository, digest == null ? null : digest.toString());
  }

  static Component getOrCreateTagComponent(final StorageTx tx,
                                           final Bucket bucket,
                                           final Repository repository,
                                           final String name,
                                           final String tag)
  {
    return getOrCreateTagComponent(tx, bucket, repository, name, tag, null);
  }

  /**
   * Finds and returns an existing component for the tag, or creates and returns a new component if necessary.
   */
  static Component getOrCreateTagComponent(final StorageTx tx,
                                           final Bucket bucket,
                                           final Repository repository,
                                           final String name,
                                           final String tag,
                                           final @Nullable String contentDigest)
  {
    // An existing component is reused, but imageName and imageTag are rewritten and the component
    // is saved on every call; a null contentDigest keeps whatever content_digest the component
    // already had.
    Component tagComponent = findComponent(tx, repository, name, tag);
    if (tagComponent == null) {
      tagComponent = tx.createComponent(bucket, repository.getFormat()).name(name).version(tag);
    }

    tagComponent.formatAttributes().set("imageName", name);
    tagComponent.formatAttributes().set("imageTag", tag);
    if (contentDigest != null) {
      tagComponent.formatAttributes().set("content_digest", contentDigest);
    }

    tx.saveComponent(tagComponent);
    return tagComponent;
  }

  /**
   * Finds and returns an existing manifest for the tag, or creates and returns a new manifest if necessary.
   */
  static Asset getOrCreateManifest(final String name,
                                   final String tag,
                                   final String contentDigest,
                                   final StorageTx tx,
                                   final Bucket bucket,
                                   final String manifestAssetName,
                                   final Component tagComponent)
  {
    // search for asset using the asset name
    Asset manifestAsset = findAsset(tx, bucket, manifestAssetName);

    // A found asset keeps its own component; tagComponent is used only when a new asset has to be
    // created.
    if (manifestAsset == null) {
      manifestAsset = tx.createAsset(bucket, tagComponent);
      manifestAsset.name(manifestAssetName);
    }
    // A null contentDigest leaves any existing digest in place. No tx.saveAsset call is made here;
    // in this class, saveAsset is where an asset gets saved.
    if (contentDigest != null) {
      manifestAsset.formatAttributes().set("content_digest", contentDigest);
    }

    return manifestAsset;
  }

  static Asset getOrCreateTagAsset(final StorageTx tx,
                                   final Bucket bucket,
                                   final Component tagComponent,
                                   final String name,
                                   final String tag,
                                   final DockerDigest digest)
  {
    // The tag asset is named manifestName(name, tag), so name library/app with tag latest gives V2
    // + /library/app/manifests/latest. The digest must not be null, because toString is called on
    // it.
    Asset tagAsset = getOrCreateManifest(name, tag, digest.toString(), tx, bucket, tagName(name, tag), tagComponent);
    tagAsset.formatAttributes().set("asset_kind", AssetKind.MANIFEST.name());
    return tagAsset;
  }

  static Asset getOrCreateManifestAsset(final StorageTx tx,
                                        final Bucket bucket,
                                        final Format format,
                                        final String name,
                                        final DockerDigest digest)
  {
    // Unlike getOrCreateTagAsset, this asset is named by its digest and is created from the format
    // with no component, so it is not attached to a tag component.
    String assetName = manifestName(name, digest);
    Asset manifestAsset = findAsset(tx, bucket, assetName);
    if (manifestAsset == null) {
      manifestAsset = tx.createAsset(bucket, format);
      manifestAsset.name(assetName);
    }
    // content_digest and asset_kind are written on new and found assets alike, overwriting any
    // earlier values.
    manifestAsset.formatAttributes().set("content_digest", digest.toString());
    manifestAsset.formatAttributes().set("asset_kind", AssetKind.MANIFEST.name());
    return manifestAsset;
  }

  /**
   * Reads tag metadata map from content
   */
  static Map<String, String> readTags(final Supplier<InputStream> tagsContent)
      throws IOException
  {
    TypeReference<Map<String, String>> typeRef = new TypeReference<Map<String, String>>()
    {
    };
    // Only Jackson parse and mapping errors become InvalidJson; an IOException raised while
    // reading the stream propagates unchanged.
    try {
      return mapper.readValue(tagsContent.get(), typeRef);
    }
    catch (JsonProcessingException e) {
      log.trace("Failed to parse tags", e);
      throw new V1Exception.InvalidJson();
    }
  }

  /**
   * Reads a layer id from JSON-encoded content.
   */
  public static String readLayerId(final Supplier<InputStream> streamSupplier) throws IOException {
    try {
      // The body must be a JSON string literal holding the id. Another JSON type fails mapping and
      // becomes InvalidJson, while a well-formed string of the wrong shape becomes InvalidImageId.
      return validateLayerId(mapper.readValue(streamSupplier.get(), String.class));
    }
    catch (JsonProcessingException e) {
      log.trace("Failed to parse layer id", e);
      throw new V1Exception.InvalidJson("Invalid data");
    }
  }

  /**
   * Reads ancestry list from content
   */
  static List<String> readAncestry(final Supplier<InputStream> ancestryContent) throws IOException {
    TypeReference<List<String>> typeRef = new TypeReference<List<String>>()
    {
    };
    try {
      // Expects a JSON array of strings; the entries are not checked against validLayerId here.
      return mapper.readValue(ancestryContent.get(), typeRef);
    }
    catch (JsonProcessingException e) {
      log.trace("Failed to parse layer ancestry", e);
      throw new V1Exception.InvalidJson();
    }
  }

  /**
   * Read layer metadata from content
   */
  public static Map<String, Object> readLayerMetadata(final Supplier<InputStream> layerMetadataContent) throws IOException {
    TypeReference<Map<String, Object>> typeRef = new TypeReference<Map<String, Object>>()
    {
    };
    try {
      // Untyped JSON values come back in Jackson's default forms: nested maps, lists, strings,
      // numbers and booleans.
      return mapper.readValue(layerMetadataContent.get(), typeRef);
    }
    catch (JsonProcessingException e) {
      log.trace("Failed to parse layer metadata", e);
      throw new V1Exception.InvalidJson();
    }
  }

  /**
   * Read a V2 manifest from JSON-encoded content
   */
  static V2Manifest readManifest(final Supplier<InputStream> manifestContent) throws IOException
  {
    try {
      // Unlike the V1 readers, a parse failure surfaces as the V2 ManifestInvalid error, carrying
      // Jackson's message.
      return mapper.readValue(manifestContent.get(), V2Manifest.class);
    }
    catch (JsonProcessingException e) {
      log.trace("Failed to parse manifest", e);
      throw new V2Exception.ManifestInvalid(e.getMessage());
    }
  }

  /**
   * Validates a layer id.
   */
  public static String validateLayerId(final String layerId) {
    // matches() requires the whole id to fit the pattern. The id is returned unchanged so the call
    // can be chained, as readLayerId does.
    if (!validLayerId.matcher(layerId).matches()) {
      throw new V1Exception.InvalidImageId();
    }
    return layerId;
  }

  /**
   * Find asset by asset name.
   */
  @Nullable
  static Asset findAsset(final StorageTx tx, final Bucket bucket, final String assetName) {
    // Exact match on the asset name within a single bucket; returns null when no asset has that
    // name.
    return tx.findAssetWithProperty("name", assetName, bucket);
  }

  /**
   * Save asset, metadata and blob.
   */
  static Content saveAsset(final StorageTx tx,
                           final Asset asset,
                           final Supplier<InputStream> contentSupplier,
                           final Payload payload) throws IOException
  {
    AttributesMap contentAttributes = null;
    String contentDigest = null;
    String contentType = null;
    // Digest, content type and attributes are taken only from a Content payload. Any other Payload
    // is saved with all three null, so no digest check takes place.
    if (payload instanceof Content) {
      contentAttributes = ((Content) payload).getAttributes();
      contentDigest =
          ((Content) payload).getAttributes().get(V2Handlers.DOCKER_CONTENT_DIGEST, String.class);
      contentType = payload.getContentType();
    }
    return saveAsset(
        tx,
        asset,
        contentSupplier,
        contentDigest,
        contentType,
        contentAttributes);
  }

  /**
   * Save asset, metadata and blob.
   */
  static Content saveAsset(final StorageTx tx,
                           final Asset asset,
                           final Supplier<InputStream> contentSupplier,
                           final @Nullable String digest,
                           final String contentType,
                           final @Nullable AttributesMap contentAttributes) throws IOException
  {
    // Copies the incoming content attributes onto the asset, as adjusted by
    // Content.maintainLastModified, before the blob is attached.
    Content.applyToAsset(asset, Content.maintainLastModified(asset, contentAttributes));
    // Stores the stream as the asset's blob, hashed with the SHA256 list; the code below then
    // reads the SHA256 value from the asset's checksum attributes.
    AssetBlob assetBlob = tx.setBlob(
        asset,
        asset.name(),
        contentSupplier,
        hashAlgorithms,
        null,
        contentType,
        false);

    NestedAttributesMap checksums = asset.attributes().child("checksum");
    // content_digest is derived only when it is absent. For a SHA256 checksum h it becomes
    // SHA256.name() + ":" + h. An asset that already carries content_digest, such as one from
    // getOrCreateManifestAsset, keeps it, so the check below compares against that value.
    if (asset.formatAttributes().get("content_digest") == null) {
      String contentDigest = checksums.get(SHA256.name(), String.class);
      if (contentDigest != null) {
        asset.formatAttributes().set("content_digest",
            SHA256.name() + ":" + checksums.get(SHA256.name(), String.class));
      }
    }

    // The comparison runs after the blob is set but before tx.saveAsset, so a mismatch throws
    // DigestInvalid and the asset is not saved.
    if (digest != null && !digest.equals(asset.formatAttributes().get("content_digest"))) {
      throw new V2Exception.DigestInvalid("digest mismatch");
    }

    asset.markAsAccessed();
    tx.saveAsset(asset);
    return toContent(asset, assetBlob.getBlob());
  }

  static Content saveAsset(final StorageTx tx,
                           final Asset asset,
                           final Supplier<InputStream> contentSupplier,
                           final @Nullable DockerDigest digest,
                           final String contentType,
                           final @Nullable AttributesMap contentAttributes) throws IOException
  {
    return saveAsset(tx, asset, contentSupplier, digest == null ? null : digest.toString(), contentType,
        contentAttributes);
  }

  /**
   * Hashes the stream to its end and fails when the result is not the expected digest.
   */
  public static void validateContentDigest(final InputStream in, final DockerDigest digest) throws IOException {
    Hasher hasher = DOCKER_DIGEST_ALGORITHM.function().newHasher();
    // The stream is read to its end and closed by this block, even though the caller opened it.
    try (InputStream input = in) {
      ByteStreams.copy(input, Funnels.asOutputStream(hasher));
    }
    // Equality is tested against a DockerDigest built from the algorithm name and Guava's
    // lowercase hex hash, so the expected digest has to use the same name and hex form.
    if (!digest.equals(new DockerDigest(DOCKER_DIGEST_ALGORITHM.name(), hasher.hash().toString()))) {
      throw new V2Exception.DigestInvalid("digest mismatch");
    }
  }

  /**
   * Calculate checksum from metadata and layer
   */
  static String calculateChecksum(final StorageTx tx,
                                  final Asset metadataAsset,
                                  final Asset layerAsset) throws IOException
  {
    // The checksum is SHA-256 over the metadata blob bytes, then one newline, then the layer blob
    // bytes, returned as lowercase hex. Swapping the two assets or dropping the newline gives a
    // different value.
    final Hasher hasher = Hashing.sha256().newHasher();
    OutputStream output = Funnels.asOutputStream(hasher);
    try (InputStream in = tx.requireBlob(metadataAsset.requireBlobRef()).getInputStream()) {
      ByteStreams.copy(in, output);
    }
    // Fed straight into the hasher that output also writes to, so the bytes arrive in the order
    // metadata, newline, layer.
    hasher.putString("\n", Charsets.UTF_8);
    try (InputStream in = tx.requireBlob(layerAsset.requireBlobRef()).getInputStream()) {
      ByteStreams.copy(in, output);
    }
    return hasher.hash().toString();
  }

  /**
   * V1 paths: for layer id L these give V1_IMAGES/L/json, /layer and /ancestry; for repository
   * name N the methods below give V1_REPOSITORIES/N/images, /tags and /tags/<tag>.
   */
  public static String v1layerMetadataName(final String layerId) {
    return V1_IMAGES + "/" + layerId + "/json";
  }

  public static String v1layerContentName(final String layerId) {
    return V1_IMAGES + "/" + layerId + "/layer";
  }

  static String v1layerAncestryName(final String layerId) {
    return V1_IMAGES + "/" + layerId + "/ancestry";
  }

  public static String v1imagesIndexName(final String name) {
    return V1_REPOSITORIES + "/" + name + "/images";
  }

  static String v1tagsName(final String name) {
    return V1_REPOSITORIES + "/" + name + "/tags";
  }

  public static String v1tagName(final String name, final String tag) {
    return V1_REPOSITORIES + "/" + name + "/tags/" + tag;
  }

  /**
   * No separator is inserted, so the name is V2_BLOBS followed directly by the digest text. A null
   * digest fails here with NullPointerException.
   */
  public static String blobName(final String digest) {
    Preconditions.checkNotNull(digest);
    return V2_BLOBS + digest;
  }

  /**
   * The reference may be a tag or a digest: name a/b with reference latest gives V2 +
   * /a/b/manifests/latest. A null argument fails with NullPointerException.
   */
  public static String manifestName(final String name, final String reference) {
    Preconditions.checkNotNull(name);
    Preconditions.checkNotNull(reference);
    return V2 + "/" + name + "/manifests/" + reference;
  }

  /**
   * A null DockerDigest reaches the String overload as null and fails its null check there; the
   * same holds for manifestName below.
   */
  public static String blobName(final DockerDigest digest) {
    return blobName(digest == null ? null : digest.toString());
  }

  public static String manifestName(final String name, final DockerDigest digest) {
    return manifestName(name, digest == null ? null : digest.toString());
  }

  /**
   * The v2 manifest of a tag, filed as the manifest named by the tag.
   */
  public static String tagName(final String name, final String tag) {
    return manifestName(name, tag);
  }

  /**
   * The tag list and catalog paths sit under V2 beside the manifest paths, as V2/N/tags/list and
   * V2/_catalog.
   */
  static String tagListName(final String name) {
    Preconditions.checkNotNull(name);
    return V2 + "/" + name + "/tags/list";
  }

  static String catalogName() {
    return V2 + "/_catalog";
  }

  private DockerFacetUtils() {
    // empty
  }
}
