// Stand-in for the repository-manager core: facet base with the life-cycle driven by Repository.
package org.sonatype.nexus.repository;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.repository.config.Configuration;

public abstract class FacetSupport
    extends ComponentSupport
    implements Facet
{
  private Repository repository;

  void attach(final Repository repository) {
    this.repository = repository;
  }

  void init(final Configuration configuration) throws Exception {
    doValidate(configuration);
    doInit(configuration);
    doConfigure(configuration);
  }

  protected Repository getRepository() {
    return repository;
  }

  protected <T extends Facet> T facet(final Class<T> type) {
    return repository.facet(type);
  }

  protected void doValidate(final Configuration configuration) throws Exception {
    // nothing by default
  }

  protected void doInit(final Configuration configuration) throws Exception {
    // nothing by default
  }

  protected void doConfigure(final Configuration configuration) throws Exception {
    // nothing by default
  }

  protected void doDestroy() throws Exception {
    // nothing by default
  }
}
