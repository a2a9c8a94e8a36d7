// Stand-in for the repository-manager core: a repository's content store (in memory) behind the fluent API.
package org.sonatype.nexus.repository.content.facet;

import org.sonatype.nexus.datastore.api.DataSession;
import org.sonatype.nexus.repository.FacetSupport;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.config.WritePolicy;
import org.sonatype.nexus.repository.content.Asset;
import org.sonatype.nexus.repository.content.fluent.ContentStore;
import org.sonatype.nexus.repository.content.fluent.FluentAssets;
import org.sonatype.nexus.repository.content.fluent.FluentBlobs;
import org.sonatype.nexus.repository.content.fluent.FluentComponents;
import org.sonatype.nexus.repository.content.store.FormatStoreManager;

public abstract class ContentFacetSupport
    extends FacetSupport
    implements ContentFacet
{
  private final FormatStoreManager formatStoreManager;

  private final ContentFacetStores stores = new ContentFacetStores();

  /**
   * Components and assets live only in this in-memory ContentStore, unlike the repository manager,
   * whose content facet keeps them in the format's data store tables, so nothing written here
   * outlasts the facet.
   */
  private final ContentStore contentStore;

  protected ContentFacetSupport(final FormatStoreManager formatStoreManager) {
    this.formatStoreManager = formatStoreManager;
    this.contentStore = new ContentStore(this::repository, stores, this::writePolicy,
        formatStoreManager.getEventManager());
  }

  @Override
  protected void doInit(final Configuration configuration) throws Exception {
    super.doInit(configuration);
    Object name = configuration.attributes("storage").get("blobStoreName");
    stores.blobStore = formatStoreManager.getBlobStoreManager().get(String.valueOf(name));
    if (stores.blobStore == null) {
      throw new IllegalStateException("Unknown blob store: " + name);
    }
  }

  protected WritePolicy writePolicy(final Asset asset) {
    Object policy = getRepository().getConfiguration().attributes("storage").get("writePolicy");
    if (policy == null) {
      return WritePolicy.ALLOW;
    }
    return policy instanceof WritePolicy ? (WritePolicy) policy : WritePolicy.valueOf(String.valueOf(policy));
  }

  @Override
  public FluentAssets assets() {
    return new FluentAssets(contentStore);
  }

  @Override
  public FluentComponents components() {
    return new FluentComponents(contentStore);
  }

  @Override
  public FluentBlobs blobs() {
    return new FluentBlobs();
  }

  public Repository repository() {
    return getRepository();
  }

  protected DataSession<?> openSession() {
    return formatStoreManager.getDataSessionSupplier().openSession();
  }

  public ContentFacetStores stores() {
    return stores;
  }
}
