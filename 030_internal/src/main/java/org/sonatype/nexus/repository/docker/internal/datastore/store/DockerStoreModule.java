/*
 * Binds the docker content repository, component, asset, asset blob and search DAOs into the
 * generic format store module, which needs no further setup here.
 */
package org.sonatype.nexus.repository.docker.internal.datastore.store;

import javax.inject.Named;

import org.sonatype.nexus.repository.content.store.FormatStoreModule;

@Named("docker")
public class DockerStoreModule
    extends FormatStoreModule<DockerContentRepositoryDAO, DockerComponentDAO, DockerAssetDAO, DockerAssetBlobDAO, DockerSearchDAO>
{
  // nothing additional required
}
