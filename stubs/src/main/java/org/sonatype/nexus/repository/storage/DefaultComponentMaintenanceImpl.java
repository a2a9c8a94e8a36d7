// Stand-in for the repository-manager core: component maintenance (delete of an asset or a component) run in a
// unit of work on the repository's storage facet.
package org.sonatype.nexus.repository.storage;

import org.sonatype.nexus.common.entity.EntityId;
import org.sonatype.nexus.repository.FacetSupport;
import org.sonatype.nexus.transaction.UnitOfWork;

public class DefaultComponentMaintenanceImpl
    extends FacetSupport
{
  public void deleteAsset(final EntityId assetId) {
    inUnitOfWork(() -> deleteAssetTx(assetId));
  }

  public void deleteComponent(final EntityId componentId) {
    inUnitOfWork(() -> deleteComponentTx(componentId));
  }

  protected void deleteAssetTx(final EntityId assetId) {
    StorageTx tx = UnitOfWork.currentTx();
    Asset asset = tx.findAsset(assetId, tx.findBucket(getRepository()));
    if (asset != null) {
      tx.deleteAsset(asset);
    }
  }

  protected void deleteComponentTx(final EntityId componentId) {
    StorageTx tx = UnitOfWork.currentTx();
    Component component = tx.findComponentInBucket(componentId, tx.findBucket(getRepository()));
    if (component != null) {
      tx.deleteComponent(component);
    }
  }

  private void inUnitOfWork(final Runnable work) {
    UnitOfWork.begin(getRepository().facet(StorageFacet.class).txSupplier());
    try {
      work.run();
      UnitOfWork.<StorageTx>currentTx().commit();
    }
    finally {
      UnitOfWork.end();
    }
  }
}
