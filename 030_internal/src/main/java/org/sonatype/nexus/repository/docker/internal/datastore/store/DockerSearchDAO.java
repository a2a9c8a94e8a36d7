/*
 * Docker search DAO that adds nothing beyond the generic SearchDAO contract it extends.
 */
package org.sonatype.nexus.repository.docker.internal.datastore.store;

import org.sonatype.nexus.repository.content.search.SearchDAO;

public interface DockerSearchDAO
    extends SearchDAO
{
  // nothing special for docker
}
