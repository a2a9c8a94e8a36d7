// Stand-in for the repository-manager core: reads assets of the in-memory component database by record id.
package org.sonatype.nexus.repository.storage;

import java.util.Objects;

import com.orientechnologies.orient.core.db.document.ODatabaseDocument;
import com.orientechnologies.orient.core.id.ORID;
import com.orientechnologies.orient.core.id.ORecordId;
import org.sonatype.nexus.common.entity.EntityId;

public class AssetEntityAdapter
{
  private final ComponentDatabase db;

  public AssetEntityAdapter(final ComponentDatabase db) {
    this.db = db;
  }

  public ORID recordIdentity(final EntityId id) {
    return new ORecordId(id.getValue());
  }

  /**
   * The asset of that name in the bucket, attached to the component (to none when it is null), read as a new
   * detached record, as a document read gives; the database handle is not used: the store is in memory.
   */
  public Asset findByBucketComponentName(final ODatabaseDocument database,
                                         final ORID bucket,
                                         final ORID component,
                                         final String name)
  {
    synchronized (db) {
      return db.assets.stream()
          .filter(asset -> bucket.toString().equals(asset.bucketId().getValue()))
          .filter(asset -> Objects.equals(component == null ? null : component.toString(),
              asset.componentId() == null ? null : asset.componentId().getValue()))
          .filter(asset -> name.equals(asset.name()))
          .findFirst().map(Asset::copy).orElse(null);
    }
  }
}
