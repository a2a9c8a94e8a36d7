// Stand-in for the repository-manager core: a repository's access to the host's orient-style component database.
package org.sonatype.nexus.repository.storage;

import com.google.common.base.Supplier;
import org.sonatype.nexus.repository.FacetSupport;

public class StorageFacet
    extends FacetSupport
{
  private final ComponentDatabase db;

  public StorageFacet(final ComponentDatabase db) {
    this.db = db;
  }

  public Supplier<StorageTx> txSupplier() {
    return () -> new StorageTx(db);
  }
}
