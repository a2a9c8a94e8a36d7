// Stand-in for the repository-manager core: finds the components a web UI component model names.
package org.sonatype.nexus.repository.content.search;

import java.util.stream.Stream;

import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.content.fluent.FluentComponent;

public interface ComponentFinder
{
  Stream<FluentComponent> findComponentsByModel(Repository repository, String id, String group, String name,
                                                String version);
}
