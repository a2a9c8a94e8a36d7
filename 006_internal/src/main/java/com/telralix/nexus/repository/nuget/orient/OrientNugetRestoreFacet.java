package com.telralix.nexus.repository.nuget.orient;

import com.google.common.collect.ImmutableList;
import com.telralix.nexus.repository.nuget.NugetPackageCoords;
import com.telralix.nexus.repository.nuget.NugetRestoreBlobType;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.sonatype.nexus.repository.FacetSupport;
import org.sonatype.nexus.repository.storage.Asset;
import org.sonatype.nexus.repository.storage.AssetBlob;
import org.sonatype.nexus.repository.storage.Bucket;
import org.sonatype.nexus.repository.storage.Component;
import org.sonatype.nexus.repository.storage.Query;
import org.sonatype.nexus.repository.storage.StorageFacet;
import org.sonatype.nexus.repository.storage.StorageTx;
import org.sonatype.nexus.transaction.Transactional;
import org.sonatype.nexus.transaction.UnitOfWork;

/**
 * Restores NuGet blobs into an orient repository: V3 metadata as an asset of its own name, packages as the asset
 * "id/version" of their component. Restoring a blob again updates the asset instead of adding one.
 */
public class OrientNugetRestoreFacet
    extends FacetSupport
{
  /**
   * Called before the restore's unit of work, so it opens one of its own.
   */
  public boolean assetExists(final String name) {
    return Transactional.operation.withDb(facet(StorageFacet.class).txSupplier()).call(() -> {
      StorageTx tx = UnitOfWork.currentTx();
      return tx.findAssetWithProperty("name", name, tx.findBucket(getRepository())) != null;
    });
  }

  /**
   * Runs inside the restore's unit of work.
   */
  public void restore(final AssetBlob assetBlob,
                      final String path,
                      final Map<String, String> metadata,
                      final NugetRestoreBlobType restoreBlobType) throws IOException
  {
    StorageTx tx = UnitOfWork.currentTx();
    Bucket bucket = tx.findBucket(getRepository());
    Asset asset;
    if (restoreBlobType == NugetRestoreBlobType.V3_BLOB_METADATA) {
      asset = tx.findAssetWithProperty("name", path, bucket);
      if (asset == null) {
        asset = tx.createAsset(bucket, getRepository().getFormat()).name(path);
      }
    }
    else {
      NugetPackageCoords coords = getPackageIdAndVersionFromPath(path, metadata);
      Iterator<Component> found = tx.findComponents(getComponentQuery(coords), ImmutableList.of(getRepository()))
          .iterator();
      Component component;
      if (found.hasNext()) {
        component = found.next();
      }
      else {
        component = tx.createComponent(bucket, getRepository().getFormat()).name(coords.getId())
            .version(coords.getVersion());
        tx.saveComponent(component);
      }
      String name = coords.getId() + "/" + coords.getVersion();
      asset = tx.findAssetWithProperty("name", name, bucket);
      if (asset == null) {
        asset = tx.createAsset(bucket, component).name(name);
      }
    }
    tx.attachBlob(asset, assetBlob);
    asset.formatAttributes().backing().putAll(metadata);
    tx.saveAsset(asset);
  }

  /**
   * The metadata's ID and VERSION when present, else the blob name split at its last slash ("/Foo/1.0" and "Foo/1.0"
   * give Foo 1.0).
   */
  public NugetPackageCoords getPackageIdAndVersionFromPath(final String blobName, final Map<String, String> metadata) {
    if (metadata.containsKey("ID") && metadata.containsKey("VERSION")) {
      return new NugetPackageCoords(metadata.get("ID"), metadata.get("VERSION"));
    }
    String name = blobName.startsWith("/") ? blobName.substring(1) : blobName;
    int slash = name.lastIndexOf('/');
    if (slash <= 0 || slash == name.length() - 1) {
      throw new IllegalArgumentException("Blob name not in 'id/version' form: " + blobName);
    }
    return new NugetPackageCoords(name.substring(0, slash), name.substring(slash + 1));
  }

  public Query getComponentQuery(final NugetPackageCoords coords) {
    return Query.builder().where("name").eq(coords.getId()).and("version").eq(coords.getVersion()).build();
  }
}
