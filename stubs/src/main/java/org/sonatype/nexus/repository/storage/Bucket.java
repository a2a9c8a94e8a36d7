// Stand-in for the repository-manager core: the storage bucket of one repository.
package org.sonatype.nexus.repository.storage;

import org.sonatype.nexus.common.entity.Entity;
import org.sonatype.nexus.repository.Repository;

public class Bucket
    extends Entity
{
  final Repository repository;

  Bucket(final Repository repository) {
    this.repository = repository;
  }
}
