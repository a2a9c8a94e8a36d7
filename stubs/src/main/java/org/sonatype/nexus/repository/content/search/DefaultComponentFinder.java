// Stand-in for the repository-manager core: the default component finder (namespace, name and version).
package org.sonatype.nexus.repository.content.search;

import java.util.stream.Stream;

import javax.inject.Named;

import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.content.facet.ContentFacet;
import org.sonatype.nexus.repository.content.fluent.FluentComponent;

@Named("default")
public class DefaultComponentFinder
    implements ComponentFinder
{
  @Override
  public Stream<FluentComponent> findComponentsByModel(final Repository repository,
                                                       final String id,
                                                       final String group,
                                                       final String name,
                                                       final String version)
  {
    return repository.facet(ContentFacet.class).components().name(name).namespace(group == null ? "" : group)
        .version(version).find().stream();
  }
}
