/*
 * Declares the docker search fields, mapping each public alias to an attribute path, a description
 * and an SQL component search field; get() hands out this fixed list.
 */
package org.sonatype.nexus.repository.docker.internal.search;

import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.repository.rest.SearchMapping;
import org.sonatype.nexus.repository.rest.SearchMappings;
import org.sonatype.nexus.repository.rest.sql.ComponentSearchField;

@Named("docker")
@Singleton
public class DockerSearchMappings
    extends ComponentSupport
    implements SearchMappings
{
  /**
   * Image name and tag reuse the standard NAME and VERSION fields, while layer ID and content
   * digest get fields built from their attribute paths; the digest reads asset attributes, not
   * component ones.
   */
  private static final List<SearchMapping> MAPPINGS = ImmutableList.of(
      new SearchMapping("docker.imageName", "attributes.docker.imageName", "Docker image name",
          ComponentSearchField.NAME),
      new SearchMapping("docker.imageTag", "attributes.docker.imageTag", "Docker image tag",
          ComponentSearchField.VERSION),
      new SearchMapping("docker.layerId", "attributes.docker.layerAncestry", "Docker layer ID",
          new ComponentSearchField("attributes.docker.layerAncestry")),
      new SearchMapping("docker.contentDigest", "assets.attributes.docker.content_digest", "Docker content digest",
          new ComponentSearchField("assets.attributes.docker.content_digest")));

  /**
   * Returns the same shared immutable list on every call, so callers cannot change it.
   */
  @Override
  public Iterable<SearchMapping> get() {
    return MAPPINGS;
  }
}
