/*
 * Declares the Docker content operations a repository exposes: asset and component lookups by
 * path, filter, content digest, name or tag, and writes that store tags, manifests, blobs, layer
 * ancestry and foreign-layer URL lists. Lookups return Optional, Continuation or nullable results,
 * and the put methods that store an asset return Content for it.
 */
package org.sonatype.nexus.repository.docker.internal.datastore;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.sonatype.nexus.common.entity.Continuation;
import org.sonatype.nexus.repository.Facet;
import org.sonatype.nexus.repository.content.facet.ContentFacet;
import org.sonatype.nexus.repository.content.fluent.FluentAsset;
import org.sonatype.nexus.repository.content.fluent.FluentComponent;
import org.sonatype.nexus.repository.docker.internal.AssetKind;
import org.sonatype.nexus.repository.docker.internal.DockerDigest;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.payloads.TempBlob;

@Facet.Exposed
public interface DockerContentFacet
    extends ContentFacet
{
  Optional<Content> get(String path);

  Optional<FluentAsset> findAsset(String path);

  Continuation<FluentAsset> findAssets(String filter, Map<String, Object> filterParams);

  /**
   * May return null when no asset carries the digest, unlike the Optional-returning lookups.
   */
  FluentAsset findAssetByContentDigest(DockerDigest digest);

  Optional<FluentComponent> findComponentByNameAndTag(String name, String tag);

  Continuation<FluentComponent> findComponentsByName(String name);

  /**
   * The attributes map is filled with docker attributes only when the asset at the path is new.
   */
  Content put(String path, Content content, AssetKind assetKind, Map<String, Object> attributes);

  Content put(String path, TempBlob blob, Content content, AssetKind assetKind, Map<String, Object> attributes);

  Content putTag(String name, String tag, TempBlob blob, Content content, Map<String, Object> assetAttributes, Map<String, Object> componentAttributes);

  Content putManifestByTag(String name, String tag, DockerDigest digest, TempBlob blob, Content content);

  Content putManifestByDigest(String path, DockerDigest digest, TempBlob blob, Content content);

  Content putBlob(DockerDigest digest, Content content, AssetKind blobSource, Map<String, Object> attributes);

  /**
   * Updates existing components of the image whose attributes mention the layer id; it creates no
   * components.
   */
  void putAncestry(String name, String layerId, List<String> ancestry);

  /**
   * Stores urls as a JSON array keyed by digest; both arguments must be non-null.
   */
  void updateForeignLayerUrls(String digest, List<String> urls) throws JsonProcessingException;

  /**
   * Returns null when no URLs are recorded for the digest.
   */
  List<String> getForeignLayerUrls(String digest) throws JsonProcessingException;
}
