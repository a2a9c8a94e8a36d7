// Stand-in for the repository-manager core: a format's search mappings.
package org.sonatype.nexus.repository.rest;

public interface SearchMappings
{
  Iterable<SearchMapping> get();
}
