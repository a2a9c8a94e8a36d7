// Stand-in for the repository-manager core: the storage facet of a repository, handing out transactions on the
// host's one in-memory component database and temporary blobs; the host hands in the format's write-policy selector
// and content validator (either may be null).
package org.sonatype.nexus.repository.storage;

import java.io.IOException;

import com.google.common.base.Supplier;
import org.sonatype.nexus.common.event.EventManager;
import org.sonatype.nexus.common.hash.HashAlgorithm;
import org.sonatype.nexus.repository.FacetSupport;
import org.sonatype.nexus.repository.view.Payload;

public class StorageFacet
    extends FacetSupport
{
  private final ComponentDatabase db;

  private final EventManager eventManager;

  private final WritePolicySelector writePolicySelector;

  private final ContentValidator contentValidator;

  public StorageFacet(final ComponentDatabase db,
                      final EventManager eventManager,
                      final WritePolicySelector writePolicySelector,
                      final ContentValidator contentValidator)
  {
    this.db = db;
    this.eventManager = eventManager;
    this.writePolicySelector = writePolicySelector;
    this.contentValidator = contentValidator;
  }

  WritePolicySelector writePolicySelector() {
    return writePolicySelector;
  }

  ContentValidator contentValidator() {
    return contentValidator;
  }

  public Supplier<StorageTx> txSupplier() {
    return () -> new StorageTx(db, eventManager, getRepository());
  }

  /**
   * Reads the payload into memory with the hashes asked for.
   */
  public TempBlob createTempBlob(final Payload payload, final Iterable<HashAlgorithm> hashAlgorithms)
      throws IOException
  {
    return new TempBlob(payload, hashAlgorithms);
  }
}
