/*
 * Serves a hosted Docker registry over a Docker content facet. It covers the v1 protocol (images
 * index, layer metadata and content, layer checksums, tags, ancestry), the v2 protocol (blobs,
 * chunked uploads, manifests, catalog, tag lists) and import entry points that reuse the same
 * write paths. Most writes first ingest the payload into a TempBlob hashed with HASH_ALGORITHMS
 * inside try-with-resources, then hand it to a protected doPut method that validates and stores
 * it. A v1 layer goes through metadata, then content, then checksum; it stays flagged inProgress
 * and hidden from readers until the checksum matches. doInit must run before any other call,
 * because it resolves the content facet that every method uses.
 */
package org.sonatype.nexus.repository.docker.internal.datastore.recipe;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;
import com.google.common.collect.Range;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang.StringUtils;
import org.sonatype.nexus.common.app.BaseUrlHolder;
import org.sonatype.nexus.common.collect.AttributesMap;
import org.sonatype.nexus.common.entity.Continuation;
import org.sonatype.nexus.repository.FacetSupport;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.content.facet.ContentFacetSupport;
import org.sonatype.nexus.repository.content.fluent.FluentAsset;
import org.sonatype.nexus.repository.content.fluent.FluentComponent;
import org.sonatype.nexus.repository.docker.UploadManager;
import org.sonatype.nexus.repository.docker.internal.AssetKind;
import org.sonatype.nexus.repository.docker.internal.DockerAttributes;
import org.sonatype.nexus.repository.docker.internal.DockerDigest;
import org.sonatype.nexus.repository.docker.internal.DockerFacetUtils;
import org.sonatype.nexus.repository.docker.internal.DockerHostedFacet;
import org.sonatype.nexus.repository.docker.internal.DockerV1Utility;
import org.sonatype.nexus.repository.docker.internal.InvalidUploadRangeException;
import org.sonatype.nexus.repository.docker.internal.Upload;
import org.sonatype.nexus.repository.docker.internal.UploadCompletion;
import org.sonatype.nexus.repository.docker.internal.UploadManagerImpl;
import org.sonatype.nexus.repository.docker.internal.V1Exception;
import org.sonatype.nexus.repository.docker.internal.V2CatalogResult;
import org.sonatype.nexus.repository.docker.internal.V2Exception;
import org.sonatype.nexus.repository.docker.internal.V2Manifest;
import org.sonatype.nexus.repository.docker.internal.V2ManifestUtil;
import org.sonatype.nexus.repository.docker.internal.V2TagListResult;
import org.sonatype.nexus.repository.docker.internal.datastore.DockerContentFacet;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.Payload;
import org.sonatype.nexus.repository.view.payloads.BytesPayload;
import org.sonatype.nexus.repository.view.payloads.StreamPayload;
import org.sonatype.nexus.repository.view.payloads.StringPayload;
import org.sonatype.nexus.repository.view.payloads.TempBlob;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.collect.Iterables.addAll;
import static org.sonatype.nexus.repository.docker.internal.DockerFacetUtils.HASH_ALGORITHMS;
import static org.sonatype.nexus.repository.docker.internal.DockerFacetUtils.V1_IMAGE_INDEX_TYPE_REF;
import static org.sonatype.nexus.repository.docker.internal.DockerFacetUtils.blobName;
import static org.sonatype.nexus.repository.docker.internal.DockerFacetUtils.manifestName;
import static org.sonatype.nexus.repository.docker.internal.DockerFacetUtils.readLayerId;
import static org.sonatype.nexus.repository.docker.internal.DockerFacetUtils.tagName;
import static org.sonatype.nexus.repository.docker.internal.DockerFacetUtils.v1imagesIndexName;
import static org.sonatype.nexus.repository.docker.internal.DockerFacetUtils.v1layerContentName;
import static org.sonatype.nexus.repository.docker.internal.DockerFacetUtils.v1layerMetadataName;
import static org.sonatype.nexus.repository.docker.internal.DockerFacetUtils.v1tagName;
import static org.sonatype.nexus.repository.docker.internal.DockerFacetUtils.validateContentDigest;
import static org.sonatype.nexus.repository.docker.internal.DockerFacetUtils.validateLayerId;
import static org.sonatype.nexus.repository.docker.internal.datastore.recipe.DockerFacetDatabaseUtils.assetPath;
import static org.sonatype.nexus.repository.docker.internal.datastore.recipe.DockerFacetDatabaseUtils.calculateChecksum;

/**
 * Injected by name; its two collaborators arrive through the constructor, while the content facet
 * is only resolved at init.
 */
@Named
public class DockerHostedFacetImpl
    extends FacetSupport
    implements DockerHostedFacet
{
  /**
   * One shared mapper parses images indexes and serializes every JSON response body built here,
   * such as tag maps, ancestry, catalog and tag lists.
   */
  public static final ObjectMapper mapper = new ObjectMapper();

  /**
   * A tag starts with one word character ([A-Za-z0-9_]) and is followed by up to 127 word
   * characters, dots or dashes, so it is 1 to 128 characters long. For example, "v1.0-rc" matches,
   * ".hidden" and "-x" do not, and a 129-character tag fails.
   */
  private static final Pattern VALID_TAG = Pattern.compile("^[\\w][\\w.-]{0,127}$");

  /**
   * Stays null until doInit runs, so any operation called before init fails on first use.
   */
  private DockerContentFacet dockerContentFacet;

  /**
   * The supplier defers the facet lookup to call time, so the upload manager can be built before
   * facets are attached. The cast requires the Docker content facet to extend ContentFacetSupport
   * to reach its blob store.
   */
  private final UploadManager uploadManager = new UploadManagerImpl(
      () -> ((ContentFacetSupport) facet(DockerContentFacet.class)).stores().blobStore);

  private final V2ManifestUtil v2ManifestUtil;

  private final DockerAssetSearch dockerAssetSearch;

  @Override
  protected void doInit(final Configuration configuration) throws Exception {
    super.doInit(configuration);
    // Resolved only after the superclass init, once the repository's facets can be looked up.
    dockerContentFacet = facet(DockerContentFacet.class);
  }

  @Inject
  public DockerHostedFacetImpl(final V2ManifestUtil v2ManifestUtil, final DockerAssetSearch dockerAssetSearch) {
    this.v2ManifestUtil = checkNotNull(v2ManifestUtil);
    this.dockerAssetSearch = checkNotNull(dockerAssetSearch);
  }

  @Override
  public Content getImagesIndex(final String name) {
    // A missing index is reported as ImagesNotFound rather than returned as null. doPutTag relies
    // on this to reject tags for unknown image names.
    Content imagesIndexContent = dockerContentFacet.get(assetPath(v1imagesIndexName(name))).orElse(null);
    if (imagesIndexContent == null) {
      throw new V1Exception.ImagesNotFound();
    }

    return imagesIndexContent;
  }

  @Override
  public void putImagesIndex(final String name, final Payload content) throws IOException {
    try (TempBlob tempBlob = dockerContentFacet.blobs().ingest(new Content(content), HASH_ALGORITHMS)) {
      // The parse only validates the body, and its result is discarded. Malformed JSON raises
      // InvalidJson before anything is stored.
      readImagesIndex(tempBlob);

      doPutImagesIndex(name, tempBlob, content);
    }
  }

  protected void doPutImagesIndex(
      final String name,
      final TempBlob imagesIndexContent,
      final Payload payload) throws IOException
  {
    // The first index for a name is stored exactly as uploaded. A later one is merged with the
    // stored index and rewritten, so the stored index accumulates image entries across pushes.
    String imagesIndexPath = assetPath(v1imagesIndexName(name));
    Content existingImagesIndexContent = dockerContentFacet.get(imagesIndexPath).orElse(null);
    if (existingImagesIndexContent == null) {
      dockerContentFacet.put(imagesIndexPath, imagesIndexContent, new Content(payload), AssetKind.IMAGES,
          new HashMap<>());
    }
    else {
      // The stored index is read from its stream and the new one from the temp blob, through the
      // Supplier overload. Both must parse, or InvalidJson is thrown before anything is written.
      List<Map<String, Object>> mergedIndex = DockerV1Utility
          .mergeIndexes(readImagesIndex(existingImagesIndexContent.openInputStream()),
              readImagesIndex(imagesIndexContent));

      // The merged list is written as fresh JSON bytes with an application/json type. The uploaded
      // temp blob is not stored in this branch.
      byte[] buf = mapper.writeValueAsBytes(mergedIndex);
      dockerContentFacet
          .put(imagesIndexPath, new Content(new BytesPayload(buf, "application/json")), AssetKind.IMAGES,
              new HashMap<>());
    }
  }

  @Override
  public Content getLayerMetadata(final String layerId) throws IOException {
    // Throws ImageNotFound both for an unknown layer and for one whose upload is still in
    // progress.
    FluentAsset layerMetadataAsset = findMetadataAsset(layerId);
    Content content = layerMetadataAsset.download();
    AttributesMap formatAttributes = layerMetadataAsset.attributes("docker");
    // Copies the size, the v1 payload checksum and the content digest from the asset's docker
    // attributes onto the returned content, so callers can emit them as response headers. Absent
    // values are copied as they are.
    content.getAttributes().set("X-Docker-Size", formatAttributes.get("X-Docker-Size"));
    content.getAttributes().set("X-Docker-Checksum-Payload",
        formatAttributes.get("X-Docker-Checksum-Payload"));
    content.getAttributes().set("Docker-Content-Digest",
        layerMetadataAsset.attributes().child("docker").get("content_digest"));
    // Recorded only after the asset has been found and its content opened.
    layerMetadataAsset.markAsDownloaded();
    return content;
  }

  @Override
  public void putLayerMetadata(final String layerId, final Payload content) throws IOException {
    // The id is validated before the payload is ingested, so a bad id never creates a temp blob.
    validateLayerId(layerId);
    try (TempBlob tempBlob = dockerContentFacet.blobs().ingest(new Content(content), HASH_ALGORITHMS)) {
      doPutLayerMetadata(layerId, tempBlob, content);
    }
  }

  protected void doPutLayerMetadata(
      final String layerId,
      final TempBlob layerMetadataContent,
      final Payload payload) throws IOException
  {
    // The JSON must carry an "id" equal to the layer id in the request. A missing key and a
    // different value are rejected with distinct messages.
    Map<String, Object> layerMetadata = DockerFacetUtils.readLayerMetadata(layerMetadataContent);
    if (!layerMetadata.containsKey("id")) {
      throw new V1Exception.InvalidLayerMetadata("Missing key 'id' in JSON");
    }
    if (!layerMetadata.get("id").equals(layerId)) {
      throw new V1Exception.InvalidLayerMetadata("JSON data contains invalid id");
    }

    // "parent" is optional: a base layer has none and skips the parent checks.
    String parentId = (String) layerMetadata.get("parent");
    List<String> ancestry = null;
    AttributesMap parentFormatAttributes = new AttributesMap();
    if (parentId != null) {
      Optional<FluentAsset> asset = dockerContentFacet.findAsset(assetPath(v1layerMetadataName(parentId)));
      if (asset.isPresent()) {
        parentFormatAttributes = asset.get().attributes().child("docker");
        ancestry = (List<String>) parentFormatAttributes.get("ancestry", DockerAttributes.T_ANCESTRY);
      }

      // A parent that is absent, or still flagged inProgress, is treated as non-existent. Only
      // complete parents can anchor a child layer.
      if (!asset.isPresent() || Boolean.TRUE.equals(parentFormatAttributes.get("inProgress"))) {
        throw new V1Exception.InvalidLayerMetadata("Image depends on a non existing parent");
      }
    }

    // A base layer, or a parent with no stored ancestry, starts a new list.
    if (ancestry == null) {
      ancestry = Lists.newArrayList();
    }
    // Ancestry runs from the newest layer to the oldest. A parent ancestry of [p, g] becomes
    // [layer, p, g] for this layer.
    ancestry.add(0, layerId);

    String metadataAssetPath = assetPath(v1layerMetadataName(layerId));
    Optional<FluentAsset> metadataAssetAsset = dockerContentFacet.findAsset(metadataAssetPath);
    // Reusing the existing attribute map keeps flags such as inProgress that an earlier attempt
    // stored.
    AttributesMap formatAttributes =
        metadataAssetAsset.isPresent() ? metadataAssetAsset.get().attributes().child("docker")
            : new AttributesMap();

    formatAttributes.set("parent", parentId);
    formatAttributes.set("ancestry", ancestry);
    formatAttributes.set("arch", layerMetadata.get("architecture"));
    formatAttributes.set("os", layerMetadata.get("os"));

    // Metadata may be re-sent only while the layer is still in progress; a completed layer raises
    // ImageAlreadyExists. In that branch only the attributes are rewritten, and the stored
    // metadata body stays as first uploaded.
    if (metadataAssetAsset.isPresent()) {
      if (!Boolean.TRUE.equals(formatAttributes.get("inProgress"))) {
        throw new V1Exception.ImageAlreadyExists();
      }

      // Dropping the computed checksum means the content must be uploaded again before the
      // checksum step can succeed.
      formatAttributes.remove("X-Docker-Checksum-Payload");
      metadataAssetAsset.get().withAttribute("docker", formatAttributes);
    }
    else {
      // new metadata asset, stays in progress until its content and checksum are set
      formatAttributes.set("layerId", layerId);
      formatAttributes.set("inProgress", true);
      dockerContentFacet.put(metadataAssetPath, layerMetadataContent, new Content(payload), AssetKind.LAYER_METADATA,
          formatAttributes.backing());
    }
  }

  @Override
  public Content getLayerContent(final String layerId) {
    validateLayerId(layerId);
    // Called only as a guard: content is served only when its metadata exists and is complete. The
    // returned asset is ignored.
    findMetadataAsset(layerId);
    Content layerContentAsset =
        dockerContentFacet.get(assetPath(v1layerContentName(layerId))).orElse(null);
    if (layerContentAsset == null) {
      throw new V1Exception.ImageNotFound();
    }

    return layerContentAsset;
  }

  @Override
  public void putLayerContent(final String layerId, final Payload content) throws IOException {
    validateLayerId(layerId);
    try (TempBlob tempBlob = dockerContentFacet.blobs().ingest(new Content(content), HASH_ALGORITHMS)) {
      doPutLayerContent(layerId, tempBlob, content);
    }
  }

  protected void doPutLayerContent(
      final String layerId,
      final TempBlob layerContent,
      final Payload payload) throws IOException
  {
    String layerMetadataPath = assetPath(v1layerMetadataName(layerId));
    String layerContentPath = assetPath(v1layerContentName(layerId));

    Optional<FluentAsset> asset = dockerContentFacet.findAsset(layerMetadataPath);
    // Content requires metadata uploaded earlier and still in progress. A missing layer gives
    // ImageNotFound and a completed one ImageAlreadyExists.
    if (!asset.isPresent()) {
      throw new V1Exception.ImageNotFound();
    }
    AttributesMap layerMetadataFormatAttributes = asset.get().attributes().child("docker");

    if (!Boolean.TRUE.equals(layerMetadataFormatAttributes.get("inProgress"))) {
      throw new V1Exception.ImageAlreadyExists();
    }

    // Tagging the content asset with layerId lets getLayerAncestry's attribute search find it.
    Map<String, Object> layerFormatAttributes = new HashMap<>();
    layerFormatAttributes.put("layerId", layerId);
    Content layerContentAsset = dockerContentFacet.put(layerContentPath, layerContent, new Content(payload), AssetKind.LAYER_CONTENT,
        layerFormatAttributes);

    // Size and checksum go on the metadata asset, not the content asset. The checksum is computed
    // from the stored metadata and the new content, and kept as a string so doPutLayerChecksum can
    // compare it with the client's value. The layer stays in progress.
    layerMetadataFormatAttributes.set("X-Docker-Size", new Content(payload).getSize());
    layerMetadataFormatAttributes
        .set("X-Docker-Checksum-Payload",
            calculateChecksum(asset.get().download(), layerContentAsset).toString());
    asset.get().withAttribute("docker", layerMetadataFormatAttributes.backing());
  }

  @Override
  public void putLayerChecksum(final String layerId, final String checksum) {
    validateLayerId(layerId);

    // A null checksum means the client sent no X-Docker-Checksum-Payload header and is reported as
    // OldDocker. A blank one is InvalidChecksum.
    if (checksum == null) {
      throw new V1Exception.OldDocker("X-Docker-Checksum-Payload not set");
    }
    if (StringUtils.isBlank(checksum)) {
      throw new V1Exception.InvalidChecksum("Missing Image's checksum");
    }
    // Requires exactly one algorithm:value split. "sha256:abc" gives two parts and passes. "abc"
    // gives one part, and so does "sha256:", since split drops trailing empty strings. "a:b:c"
    // gives three.
    if (checksum.split(":").length != 2) {
      throw new V1Exception.InvalidChecksum("Invalid checksum format");
    }

    doPutLayerChecksum(layerId, checksum);
  }

  protected void doPutLayerChecksum(final String layerId, final String checksum)
  {
    Optional<FluentAsset> metadataAsset = dockerContentFacet.findAsset(assetPath(v1layerMetadataName(layerId)));
    if (!metadataAsset.isPresent()) {
      throw new V1Exception.ImageNotFound();
    }

    AttributesMap formatAttributes = metadataAsset.get().attributes().child("docker");
    // Only an in-progress layer can take a checksum, so resending it for a finished layer fails.
    if (!Boolean.TRUE.equals(formatAttributes.get("inProgress"))) {
      throw new V1Exception.ImageAlreadyExists("Cannot set this image checksum");
    }

    // If no content was ever uploaded, the stored checksum is null and any client value counts as
    // a mismatch.
    Object actualChecksum = formatAttributes.get("X-Docker-Checksum-Payload");
    if (!checksum.equals(actualChecksum)) {
      log.error("Wrong checksum. Actual: {}; Expected: {}", actualChecksum, checksum);
      throw new V1Exception.InvalidChecksum("Checksum mismatch");
    }
    // Clearing the flag publishes the layer: findMetadataAsset, and every reader that uses it, can
    // now see it.
    formatAttributes.remove("inProgress");
    metadataAsset.get().withAttribute("docker", formatAttributes.backing());
  }

  @Override
  public Content getLayerAncestry(final String layerId) throws IOException {
    validateLayerId(layerId);

    // Reads the metadata directly rather than through findMetadataAsset, so ancestry is returned
    // even for a layer still in progress.
    Optional<FluentAsset> metaDataAsset = dockerContentFacet.findAsset(assetPath(v1layerMetadataName(layerId)));
    if (metaDataAsset.isPresent()) {
      AttributesMap formatAttributes = metaDataAsset.get().attributes().child("docker");

      // Selects component-linked assets whose attributes, rendered as text, match the pattern
      // built below. The pattern is bound as a named parameter, not concatenated into the clause.
      String where = String.format("%s IS NOT NULL AND %s LIKE #{filterParams.layerId}", "component_id", "attributes::text");
      Map<String, Object> parameters = new HashMap<>();
      // Wildcards on both sides match text that contains "docker", then "layerId", then the id, in
      // that order. An id of "abc" gives "%docker%layerId%abc%".
      parameters.put("layerId", new StringBuilder("%docker%layerId%").append(layerId).append("%").toString());

      // Every matched asset is marked downloaded, so pulling the ancestry also counts as use of
      // those assets.
      Continuation<FluentAsset> assets = dockerContentFacet.findAssets(where, parameters);
      for (FluentAsset asset: assets) {
        asset.markAsDownloaded();
      }

      // The stored ancestry list is sent as a JSON array, newest layer first.
      String ancestry = mapper.writeValueAsString(formatAttributes.get("ancestry"));
      return new Content(new StringPayload(ancestry, "application/json"));
    } else {
      throw new V1Exception.ImageNotFound();
    }
  }

  @Override
  public Content getTags(final String name) throws IOException {
    // Tags are components that share the image name, with the tag held as the component version.
    Continuation<FluentComponent> tagComponents = dockerContentFacet.findComponentsByName(name);
    Map<String, String> tags = new HashMap<>();
    for (FluentComponent tagComponent : tagComponents) {
      Object layerId = tagComponent.attributes("docker").get("layerId");
      // Components without a layerId, such as v2-only tags, are left out. Two components with the
      // same version would keep only the later one.
      if (layerId != null) {
        tags.put(tagComponent.version(), layerId.toString());
      }
    }

    // An empty map, whether from no components or only v2 ones, is reported as RepositoryNotFound.
    if (tags.isEmpty()) {
      throw new V1Exception.RepositoryNotFound();
    }

    // The body maps tag to layer id, for example {"latest":"abc"}.
    return new Content(new StringPayload(mapper.writeValueAsString(tags), "application/json"));
  }

  @Override
  public Content getTag(final String name, final String tag) throws IOException {
    Optional<FluentComponent> tagComponent = dockerContentFacet.findComponentByNameAndTag(name, tag);
    // Both the tag component and its v1 tag asset must exist; either one missing gives
    // TagNotFound.
    if (!tagComponent.isPresent()) {
      throw new V1Exception.TagNotFound();
    }
    String tagAssetName = assetPath(v1tagName(name, tag));
    Content tagAsseContent = dockerContentFacet.get(tagAssetName).orElse(null);
    if (tagAsseContent == null) {
      throw new V1Exception.TagNotFound();
    }
    String layerId = tagComponent.get().attributes().child("docker").get("layerId").toString();
    // The layer id is written as a JSON string, so abc is returned with its quotes as "abc".
    return new Content(new StringPayload(mapper.writeValueAsString(layerId), "application/json"));
  }

  @Override
  public void putTag(final String name, final String tag, final Map<String, String> daemonMetadata, final Payload content)
      throws IOException
  {
    // An invalid tag name is rejected before the payload is ingested.
    validateTagName(tag);
    try (TempBlob tempBlob = dockerContentFacet.blobs().ingest(new Content(content), HASH_ALGORITHMS)) {
      doPutTag(name, tag, daemonMetadata, tempBlob, content);
    }
  }

  protected void doPutTag(
      final String name,
      final String tag,
      final Map<String, String> daemonMetadata,
      final TempBlob tagContent,
      final Payload payload)
      throws IOException
  {
    // Used as a guard: a name without a v1 images index cannot be tagged and raises
    // ImagesNotFound.
    getImagesIndex(name);
    String layerId = readLayerId(tagContent);
    // The layer named in the tag body must exist and be complete, or ImageNotFound is thrown.
    FluentAsset metadataAsset = findMetadataAsset(layerId);

    Optional<FluentComponent> existingTagComponent = dockerContentFacet.findComponentByNameAndTag(name, tag);
    Map<String, Object> componentAttributes;
    if (existingTagComponent.isPresent()) {
      // Re-tagging updates the existing component's docker attribute map in place, so keys not set
      // below are kept.
      componentAttributes = existingTagComponent.get().attributes().child("docker").backing();
    }
    else {
      componentAttributes = new HashMap<>();
    }
    componentAttributes.put("layerId", layerId);
    // The ancestry is copied from the layer metadata at tag time, so the component keeps a
    // snapshot of the layer chain.
    componentAttributes
        .put("layerAncestry", metadataAsset.attributes().child("docker").get("ancestry"));
    componentAttributes.put("daemonMetadata", daemonMetadata);
    Map<String, Object> assetAttributes = new HashMap<>();
    assetAttributes.put("layerId", layerId);

    dockerContentFacet.putTag(name, tag, tagContent, new Content(payload), assetAttributes, componentAttributes);
  }

  @Override
  public Content getBlob(final DockerDigest digest) {
    String blobName = blobName(digest);
    Content blobContent = dockerContentFacet.get(assetPath(blobName)).orElse(null);
    if (blobContent == null) {
      throw new V2Exception.BlobNotFound(digest);
    }
    return blobContent;
  }

  @Override
  public void deleteBlob(final DockerDigest digest) {
    // The blob is looked up by digest path alone; the image name plays no part in the lookup.
    String blobName = assetPath(blobName(digest));
    Optional<FluentAsset> asset = dockerContentFacet.findAsset(blobName);
    if (!asset.isPresent()) {
      throw new V2Exception.BlobNotFound(digest);
    }
    asset.get().delete();
  }

  @Override
  public String beginBlobUpload(final String name) throws IOException {
    // The returned uuid identifies the session in later chunk, progress, completion and cancel
    // calls.
    Upload upload = uploadManager.startUpload(name);
    return upload.getUuid();
  }

  @Override
  public Range<Long> uploadBlobRange(
      final String name,
      final String uuid,
      final Optional<Range<Long>> range,
      final Payload payload) throws IOException
  {
    // Range errors from the upload manager are translated into the registry's RangeInvalid error;
    // the accepted range is returned as it is.
    try {
      return uploadManager.add(name, uuid, range, payload);
    }
    catch (InvalidUploadRangeException e) {
      throw new V2Exception.RangeInvalid(e.getMessage());
    }
  }

  @Override
  public UploadCompletion completeBlobUpload(
      final String name,
      final String uuid,
      final DockerDigest digest,
      final Optional<Range<Long>> range,
      final Payload payload) throws IOException
  {
    Upload upload;
    try {
      // Appends the final chunk and closes the session. An unknown uuid surfaces as
      // IllegalStateException and is reported as BlobUploadUnknown.
      upload = uploadManager.complete(name, uuid, range, payload);
    }
    catch (InvalidUploadRangeException e) {
      throw new V2Exception.RangeInvalid(e.getMessage());
    }
    catch (IllegalStateException e) {
      log.warn("Failed to complete upload");
      throw new V2Exception.BlobUploadUnknown(e.getMessage());
    }

    // Saving must come before the cleanup below, because it reads the upload's input stream.
    Content content = saveUploadToAsset(upload, digest);

    // cleanup upload
    uploadManager.cancel(uuid);

    // Location of the stored blob, built from the request base URL, the image name and the digest.
    String location = BaseUrlHolder.get() + "/v2/" + name + "/blobs/" + digest;
    // Range covers the whole blob, inclusive. A length of 1024 gives "0-1023", and an empty blob "0-0".
    return new UploadCompletion(content, location, digest.toString(), "0-" + Math.max(0L, upload.length() - 1L));
  }

  protected Content saveUploadToAsset(Upload upload, DockerDigest digest) throws IOException {
    Content content;
    Map<String, Object> attributes = new HashMap<>();
    // Blobs are de-duplicated by digest: an existing blob with the same digest is not stored
    // again.
    Optional<FluentAsset> asset = dockerContentFacet.findAsset(assetPath(DockerFacetUtils.blobName(digest)));
    InputStream inputStream = upload.getInputStream();
    if (!asset.isPresent()) {
      // The supplier returns the same already-open stream on every call. The blob is typed
      // application/gzip with the length the upload manager recorded.
      content = dockerContentFacet.putBlob(
          digest,
          new Content(new StreamPayload(
              () -> inputStream,
              upload.length(),
              "application/gzip")),
          AssetKind.BLOB,
          attributes);
    }
    else {
      // Even when the blob exists, the uploaded bytes are checked against the claimed digest
      // before they are discarded, and the stored content is returned instead.
      validateContentDigest(inputStream, digest);
      log.debug("Digest {} already exists, discarding.", digest);
      log.debug("UUID ALREADY exists {}", upload.getUuid());
      content = asset.get().download();
    }
    return content;
  }

  @Override
  public void deleteUpload(final String name, final String uuid) throws IOException {
    try {
      // Cancelling an unknown uuid surfaces as IllegalStateException and is reported as
      // BlobUploadUnknown.
      uploadManager.cancel(uuid);
    }
    catch (IllegalStateException e) {
      log.warn("Failed to cancel upload");
      throw new V2Exception.BlobUploadUnknown(e.getMessage());
    }
  }

  @Override
  public void purgeUploads(final Duration age) {
    // Removal by age is left entirely to the upload manager.
    uploadManager.purgeUploads(age);
  }

  @Override
  public long getBlobUploadProgress(final String name, final String uuid) throws IOException {
    try {
      // Returns the number of bytes received so far. An unknown session is reported as
      // BlobUploadUnknown.
      return uploadManager.offset(name, uuid);
    }
    catch (IllegalStateException e) {
      log.warn("Failed to evaluate upload progress");
      throw new V2Exception.BlobUploadUnknown(e.getMessage());
    }
  }

  @Override
  public Content getCatalog() throws IOException {
    V2CatalogResult catalog = new V2CatalogResult();

    // The repository list is the set of distinct component names; HashSet iteration gives no
    // defined order.
    addAll(catalog.getRepositories(), getUniqueComponentNames());

    return new Content(new StringPayload(mapper.writeValueAsString(catalog), "application/json"));
  }

  @Override
  public Content getTagList(final String name) throws IOException {
    Continuation<FluentComponent> components = dockerContentFacet.findComponentsByName(name);
    // An empty result is checked before building the list, so an unknown name gives NameUnknown
    // rather than an empty tag list.
    if (!components.iterator().hasNext()) {
      throw new V2Exception.NameUnknown(name);
    }

    V2TagListResult tagList = new V2TagListResult();
    tagList.setName(name);
    for (FluentComponent component : components) {
      // Each component version is one tag, so the list includes every component under the name.
      tagList.getTags().add(component.version());
    }

    tagList.getTags().sort(null); // sort ascending lexicographic order

    return new Content(new StringPayload(mapper.writeValueAsString(tagList), "application/json"));
  }

  @Override
  public Content putManifestByTag(
      final String name,
      final String tag,
      final Payload payload,
      boolean verifyManifest)
      throws IOException
  {
    // The temp blob stays open for the whole put and is closed once the manifest is stored.
    try (TempBlob tempBlob = dockerContentFacet.blobs().ingest(new Content(payload), HASH_ALGORITHMS)) {
      return doPutManifestByTag(name, tag, tempBlob, payload.getContentType(), new Content(payload), verifyManifest);
    }
  }

  protected Content doPutManifestByTag(
      final String name,
      final String tag,
      final TempBlob manifestContent,
      @Nullable final String manifestContentType,
      final Content content,
      boolean verifyManifest) throws IOException
  {
    // The digest is computed from the uploaded bytes and passed on as the expected digest, so the
    // digest check in doPutManifestByDigest always passes on this path. The digest-addressed copy
    // is stored first, then the tag is pointed at it.
    DockerDigest manifestDigest = v2ManifestUtil.manifestDigest(manifestContent);
    doPutManifestByDigest(name, tag, manifestDigest, manifestContent, manifestContentType, content, verifyManifest);

    return dockerContentFacet.putManifestByTag(name, tag, manifestDigest, manifestContent, content);
  }

  @Override
  public Content putManifestByDigest(
      final String name,
      final DockerDigest digest,
      final Payload payload,
      boolean verifyManifest) throws IOException
  {
    try (TempBlob tempBlob = dockerContentFacet.blobs().ingest(new Content(payload), HASH_ALGORITHMS)) {
      return doPutManifestByDigest(name, null, digest, tempBlob, payload.getContentType(), new Content(payload), verifyManifest);
    }
  }

  protected Content doPutManifestByDigest(
      final String name,
      @Nullable final String tag,
      final DockerDigest digest,
      final TempBlob manifestContent,
      @Nullable final String manifestContentType,
      final Content content,
      boolean verifyManifest) throws IOException
  {
    // The manifest is parsed in every case, so an unreadable manifest is refused even when
    // verification is off.
    V2Manifest manifest = v2ManifestUtil.readManifest(manifestContent, name, manifestContentType);
    // Imports pass false and skip the repository-level validation.
    if (verifyManifest) {
      v2ManifestUtil.validateManifest(getRepository(), name, tag, manifest);
    }
    DockerDigest manifestDigest = v2ManifestUtil.manifestDigest(manifestContent);
    // A client-supplied digest must equal the digest of the bytes, or DigestInvalid is thrown
    // before anything is stored.
    if (!manifestDigest.equals(digest)) {
      throw new V2Exception.DigestInvalid("digest mismatch");
    }

    return dockerContentFacet.putManifestByDigest(name, manifestDigest, manifestContent, content);
  }

  private Iterable<String> getUniqueComponentNames() {
    Set<String> uniqueComponentsNames = new HashSet<>();
    // The empty string is passed as the names() argument; the set removes any duplicates that come
    // back.
    Iterable<String> componentsNames = dockerContentFacet.components().names("");
    for(String componentName : componentsNames) {
      uniqueComponentsNames.add(componentName);
    }
    return uniqueComponentsNames;
  }

  @Override
  public Content getManifestByTag(final String name, final String tag, final V2Manifest.SchemaVersion schemaVersion)
      throws IOException
  {
    Content manifestAsset = dockerContentFacet.get(assetPath(tagName(name, tag))).orElse(null);
    if (manifestAsset == null) {
      throw new V2Exception.ManifestUnknownByTag(name, tag);
    }

    // Converts the manifest to the requested schema version where the util decides to. The result
    // may differ from the stored asset.
    Content content = v2ManifestUtil.mayDowngrade(manifestAsset, name, tag, schemaVersion, getRepository());
    // Wrapped so the response uses the possibly downgraded content's type.
    return new DockerManifestContent(content, content.getContentType());
  }

  @Override
  public Content getManifestByDigest(final String name, final DockerDigest digest) {
    // A direct lookup by name and digest comes first.
    Content manifestAsset = dockerContentFacet.get(assetPath(manifestName(name, digest))).orElse(null);
    if (manifestAsset == null) {
      // search for the local manifest with same sha value with another tag or no version
      String manifestName = dockerAssetSearch.findByContentDigest(digest, getRepository().getName());
      // Falls back to any manifest in this repository with the same content digest, even under
      // another path. Not found in either place gives ManifestUnknownByDigest.
      if (manifestName !=  null) {
        manifestAsset = dockerContentFacet.get(manifestName).orElse(null);
      }

      if (manifestAsset == null) {
        throw new V2Exception.ManifestUnknownByDigest(name, digest);
      }
    }
    return new DockerManifestContent(manifestAsset, manifestAsset.getContentType());
  }

  @Override
  public void deleteManifest(final String name, final DockerDigest digest) throws IOException {
    boolean changed = false;

    // Both attempts always run, so the digest-path manifest and one tag manifest with the same
    // content digest can both be removed in one call. The error is raised only when neither
    // removed anything.
    if (maybeDeleteByContentDigest(digest, name)) {
      changed = true;
    }

    if (maybeDeleteByTag(digest)) {
      changed = true;
    }

    if (!changed) {
      throw new V2Exception.ManifestUnknownByDigest(name, digest);
    }
  }

  private boolean maybeDeleteByTag(final DockerDigest digest) {
    // The search covers the whole repository by content digest and returns at most one path, so at
    // most one such asset is deleted per call.
    String manifestPath = dockerAssetSearch.findByContentDigest(digest, getRepository().getName());
    if (manifestPath != null) {
      Optional<FluentAsset> asset = dockerContentFacet.findAsset(manifestPath);
      if (asset.isPresent()) {
        asset.get().delete();
        return true;
      }
    }
    return false;
  }

  private boolean maybeDeleteByContentDigest(final DockerDigest digest, final String name) {
    // Only the manifest stored under this exact name and digest path is considered.
    Optional<FluentAsset> manifestAsset = dockerContentFacet.findAsset(assetPath(manifestName(name, digest)));
    if (manifestAsset.isPresent()) {
      manifestAsset.get().delete();
      return true;
    }
    return false;
  }

  private FluentAsset findMetadataAsset(final String layerId) {
    Optional<FluentAsset> metadataAsset = dockerContentFacet.findAsset(assetPath(v1layerMetadataName(layerId)));
    // Missing layers and in-progress layers both give ImageNotFound, so half-uploaded layers never
    // reach readers.
    if (!metadataAsset.isPresent()) {
      throw new V1Exception.ImageNotFound();
    }
    AttributesMap formatAttributes = metadataAsset.get().attributes().child("docker");
    if (Boolean.TRUE.equals(formatAttributes.get("inProgress"))) {
      throw new V1Exception.ImageNotFound();
    }

    return metadataAsset.get();
  }

  private List<Map<String, Object>> readImagesIndex(final Supplier<InputStream> imagesIndexContent)
      throws IOException
  {
    // TempBlob supplies streams through this overload, so stored content and new uploads share one
    // parser.
    return readImagesIndex(imagesIndexContent.get());
  }

  private List<Map<String, Object>> readImagesIndex(final InputStream imagesIndexContent)
      throws IOException
  {
    try {
      // Only JSON syntax and mapping errors become InvalidJson; other I/O errors propagate
      // unchanged.
      return mapper.readValue(imagesIndexContent, V1_IMAGE_INDEX_TYPE_REF);
    }
    catch (JsonProcessingException e) {
      throw new V1Exception.InvalidJson();
    }
  }

  private void validateTagName(final String tag) {
    // The whole tag must match the pattern, not just a prefix.
    if (!VALID_TAG.matcher(tag).matches()) {
      throw new V1Exception.InvalidTagName();
    }
  }

  /**
   * Wraps stored or downgraded content but reports an explicitly given content type. It is built
   * with the wrapped content's attributes, so callers see the same attributes object.
   */
  class DockerManifestContent extends Content
  {
    private final String contentType;

    public DockerManifestContent(final Content wrapped, final String contentType) {
      super(wrapped, wrapped.getAttributes());
      this.contentType = contentType;
    }

    @Nullable
    @Override
    public String getContentType() {
      return contentType;
    }
  }

  @Override
  public Content importManifestByDigest(final String name, final DockerDigest digest, final Payload payload) throws IOException {
    // Imports store through the normal write path with manifest validation turned off.
    return putManifestByDigest(name, digest, payload, false);
  }

  @Override
  public Content importManifestByTag(final String name, final String tag, final Payload payload) throws IOException {
    return putManifestByTag(name, tag, payload, false);
  }

  @Override
  public Content importV1LayerMetadata(final String layerId, final Payload payload) throws IOException {
    // Runs the full metadata path, including the parent checks, then returns what was stored, or
    // null if no asset is found.
    putLayerMetadata(layerId, payload);
    return storedContent(assetPath(v1layerMetadataName(layerId)));
  }

  @Override
  public Content importV1LayerContent(final String layerId, final Payload payload) throws IOException {
    putLayerContent(layerId, payload);
    // an import carries no client checksum: the layer is completed with the checksum just computed
    Object checksum = dockerContentFacet.findAsset(assetPath(v1layerMetadataName(layerId)))
        .map(asset -> asset.attributes("docker").get("X-Docker-Checksum-Payload")).orElse(null);
    // If no checksum was recorded, valueOf yields "null", which cannot match and ends in
    // InvalidChecksum.
    doPutLayerChecksum(layerId, String.valueOf(checksum));
    return storedContent(assetPath(v1layerContentName(layerId)));
  }

  @Override
  public Content importV1ImagesIndex(final String name, final Payload content) throws IOException {
    // Merges with any existing index, as a pushed index would.
    putImagesIndex(name, content);
    return storedContent(assetPath(v1imagesIndexName(name)));
  }

  @Override
  public Content importV1Tag(final String name, final String tag, final Payload content) throws IOException {
    // Imported tags carry no daemon metadata, so an empty map is stored.
    putTag(name, tag, Collections.emptyMap(), content);
    return storedContent(assetPath(v1tagName(name, tag)));
  }

  private Content storedContent(final String path) {
    // Returns null rather than throwing when nothing is stored at the path.
    return dockerContentFacet.findAsset(path).map(FluentAsset::download).orElse(null);
  }
}
