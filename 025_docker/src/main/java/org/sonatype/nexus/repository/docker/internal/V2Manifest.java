/*
 * Models a registry v2 manifest in any supported format as a Jackson-bound object with public
 * fields, and works out its media type from the body or the declared content type. readManifest
 * parses the manifest and checks its schema version; referencedDigests and getListedManifests
 * extract the blobs or child manifests it points to. mayDowngrade and toSchema1 rebuild an image
 * manifest as unsigned schema1 for clients that take no schema2 types.
 */
package org.sonatype.nexus.repository.docker.internal;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.hash.Hashing;
import com.google.common.hash.HashingInputStream;
import com.google.common.io.ByteStreams;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.payloads.BytesPayload;

/**
 * A registry v2 manifest: schema1, schema2, manifest list, OCI manifest or OCI index.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class V2Manifest
{
  public enum SchemaVersion
  {
    SCHEMA1, SCHEMA2
  }

  static final String SCHEMA1_SIGNED = "application/vnd.docker.distribution.manifest.v1+prettyjws";

  static final String SCHEMA1 = "application/vnd.docker.distribution.manifest.v1+json";

  static final String SCHEMA2 = "application/vnd.docker.distribution.manifest.v2+json";

  static final String MANIFEST_LIST = "application/vnd.docker.distribution.manifest.list.v2+json";

  static final String OCI_MANIFEST = "application/vnd.oci.image.manifest.v1+json";

  static final String OCI_INDEX = "application/vnd.oci.image.index.v1+json";

  /**
   * The only content types getMediaType will take from declaredType; any other declared type is
   * ignored.
   */
  private static final List<String> MANIFEST_TYPES =
      Arrays.asList(SCHEMA1_SIGNED, SCHEMA1, SCHEMA2, MANIFEST_LIST, OCI_MANIFEST, OCI_INDEX);

  @JsonIgnoreProperties(ignoreUnknown = true)
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public static class Descriptor
  {
    public String mediaType;

    public Long size;

    public String digest;

    public List<String> urls;
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class FsLayer
  {
    public String blobSum;
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class History
  {
    public String v1Compatibility;
  }

  public Integer schemaVersion;

  public String mediaType;

  public Descriptor config;

  public List<Descriptor> layers;

  public List<Descriptor> manifests;

  public List<FsLayer> fsLayers;

  public String name;

  public String tag;

  public String architecture;

  public List<History> history;

  public List<Object> signatures;

  /**
   * Never bound from or written to JSON; only readManifest sets it.
   */
  @JsonIgnore
  private String declaredType;

  /**
   * Resolution order is the body's mediaType, then a recognised declared type, then inference. For
   * example, a version 2 body with no mediaType, declared as "application/json", reads as an OCI
   * manifest, or as an OCI index if it has a manifests field.
   */
  public String getMediaType() {
    if (mediaType != null) {
      return mediaType;
    }
    if (declaredType != null && MANIFEST_TYPES.contains(declaredType)) {
      return declaredType;
    }
    if (schemaVersion != null && schemaVersion == 1) {
      return signatures != null ? SCHEMA1_SIGNED : SCHEMA1;
    }
    return manifests != null ? OCI_INDEX : OCI_MANIFEST;
  }

  boolean isList() {
    String type = getMediaType();
    return MANIFEST_LIST.equals(type) || OCI_INDEX.equals(type);
  }

  boolean isSchema1() {
    String type = getMediaType();
    return SCHEMA1.equals(type) || SCHEMA1_SIGNED.equals(type);
  }

  /**
   * Lists yield nothing here; their children come from getListedManifests. A missing or malformed
   * digest makes DockerDigest.parse throw IllegalArgumentException.
   */
  public List<DockerDigest> referencedDigests() {
    if (isList()) {
      return Collections.emptyList();
    }
    if (isSchema1()) {
      // Schema1 repeats a blobSum for layers that share content; the LinkedHashSet keeps one copy
      // of each, in first-seen order.
      LinkedHashSet<DockerDigest> digests = new LinkedHashSet<>();
      if (fsLayers != null) {
        fsLayers.forEach(layer -> digests.add(DockerDigest.parse(layer.blobSum)));
      }
      return new ArrayList<>(digests);
    }
    // The config digest comes first, then the layers in order; repeated layer digests are kept.
    List<DockerDigest> digests = new ArrayList<>();
    if (config != null) {
      digests.add(DockerDigest.parse(config.digest));
    }
    if (layers != null) {
      layers.forEach(layer -> digests.add(DockerDigest.parse(layer.digest)));
    }
    return digests;
  }

  @JsonIgnore
  public List<DockerDigest> getListedManifests() {
    List<DockerDigest> digests = new ArrayList<>();
    if (isList() && manifests != null) {
      manifests.forEach(manifest -> digests.add(DockerDigest.parse(manifest.digest)));
    }
    return digests;
  }

  /**
   * The stream is closed after parsing. JSON errors become 400 MANIFEST_INVALID, while other I/O
   * errors propagate; the schema version must be exactly 1 or 2.
   */
  public static V2Manifest readManifest(final Supplier<InputStream> supplier,
                                        final String name,
                                        @Nullable final String contentType) throws IOException
  {
    V2Manifest manifest;
    try (InputStream in = supplier.get()) {
      manifest = DockerFacetUtils.mapper.readValue(in, V2Manifest.class);
    }
    catch (JsonProcessingException e) {
      throw new V2Exception.ManifestInvalid("Invalid manifest for " + name + ": " + e.getOriginalMessage());
    }
    if (manifest == null || manifest.schemaVersion == null
        || (manifest.schemaVersion != 1 && manifest.schemaVersion != 2)) {
      throw new V2Exception.ManifestInvalid("Unsupported manifest schema version for " + name);
    }
    manifest.declaredType = contentType;
    return manifest;
  }

  /**
   * Hashes the whole stream with SHA-256 into lower-case hex, so the result equals the parsed
   * "sha256:" text of the same value.
   */
  public static DockerDigest manifestDigest(final Supplier<InputStream> supplier) throws IOException {
    try (HashingInputStream in = new HashingInputStream(Hashing.sha256(), supplier.get())) {
      ByteStreams.exhaust(in);
      return new DockerDigest("sha256", in.hash().toString());
    }
  }

  /**
   * Passes lists and schema1 unchanged; only schema2-family image manifests requested as SCHEMA1
   * are rebuilt.
   */
  public static Content mayDowngrade(final Content content,
                                     final String name,
                                     final String tag,
                                     final SchemaVersion schemaVersion) throws IOException
  {
    if (schemaVersion != SchemaVersion.SCHEMA1) {
      return content;
    }
    V2Manifest manifest = readManifest(() -> open(content), name, content.getContentType());
    if (manifest.isList() || manifest.isSchema1()) {
      return content;
    }
    // No image configuration is passed, so the result has no architecture or platform data.
    return toSchema1(manifest, name, tag, null);
  }

  /**
   * Writes the unsigned schema1 form of an image manifest; the image configuration adds the platform and
   * the top layer's creation data when it is known.
   */
  static Content toSchema1(final V2Manifest manifest,
                           final String name,
                           final String tag,
                           @Nullable final Map<String, Object> imageConfig) throws IOException
  {
    V2Manifest schema1 = new V2Manifest();
    schema1.schemaVersion = 1;
    schema1.name = name;
    schema1.tag = tag;
    schema1.fsLayers = new ArrayList<>();
    schema1.history = new ArrayList<>();
    if (imageConfig != null) {
      schema1.architecture = (String) imageConfig.get("architecture");
    }
    List<Descriptor> layers = manifest.layers != null ? manifest.layers : Collections.emptyList();
    String parent = "";
    for (int i = 0; i < layers.size(); i++) {
      // Each id chains on its parent: for layers A then B, A's id is sha256 of A's digest, and B's
      // id is sha256 of A's id followed by B's digest.
      String id = Hashing.sha256().hashString(parent + layers.get(i).digest, StandardCharsets.UTF_8).toString();
      Map<String, Object> v1 = new LinkedHashMap<>();
      v1.put("id", id);
      if (!parent.isEmpty()) {
        v1.put("parent", parent);
      }
      // Only the top layer gets the configuration's architecture, os, created and config values,
      // and null values are skipped.
      if (imageConfig != null && i == layers.size() - 1) {
        for (String key : Arrays.asList("architecture", "os", "created", "config")) {
          if (imageConfig.get(key) != null) {
            v1.put(key, imageConfig.get(key));
          }
        }
      }
      FsLayer fsLayer = new FsLayer();
      fsLayer.blobSum = layers.get(i).digest;
      History history = new History();
      history.v1Compatibility = DockerFacetUtils.mapper.writeValueAsString(v1);
      // Inserting at index 0 reverses the order, so the lists start with the top layer and end
      // with the base layer.
      schema1.fsLayers.add(0, fsLayer);
      schema1.history.add(0, history);
      parent = id;
    }
    byte[] bytes = DockerFacetUtils.mapper.writerWithDefaultPrettyPrinter().writeValueAsBytes(schema1);
    Content downgraded = new Content(new BytesPayload(bytes, SCHEMA1));
    // The digest covers the exact pretty-printed bytes that are served, so it matches what a
    // client computes from the body.
    downgraded.getAttributes().set(V2Handlers.DOCKER_CONTENT_DIGEST,
        "sha256:" + Hashing.sha256().hashBytes(bytes).toString());
    return downgraded;
  }

  /**
   * Wraps IOException unchecked so the call fits inside a Supplier lambda.
   */
  static InputStream open(final Content content) {
    try {
      return content.openInputStream();
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
