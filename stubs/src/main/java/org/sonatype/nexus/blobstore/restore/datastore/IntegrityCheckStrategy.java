// Stand-in for the repository-manager core: the integrity-check task's check of one datastore repository.
package org.sonatype.nexus.blobstore.restore.datastore;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.repository.Repository;

public interface IntegrityCheckStrategy
{
  void check(Repository repository, BlobStore blobStore, BooleanSupplier isCancelled, Consumer<String> report);
}
