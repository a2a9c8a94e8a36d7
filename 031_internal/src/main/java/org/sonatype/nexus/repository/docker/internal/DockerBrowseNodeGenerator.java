package org.sonatype.nexus.repository.docker.internal;

import com.google.common.base.Preconditions;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.repository.browse.ComponentPathBrowseNodeGenerator;
import org.sonatype.nexus.repository.storage.Asset;
import org.sonatype.nexus.repository.storage.Component;

/**
 * Docker format {@link BrowseNodeGenerator}. Creates browse nodes for images with not digest based names.
 */
@Singleton
@Named("docker")
public class DockerBrowseNodeGenerator
    extends ComponentPathBrowseNodeGenerator
{
  /**
   * Used by #computeAssetPath if no component exists. Mostly used for deletion since the components are deleted before
   * assets.
   */
  @Override
  public List<String> computeAssetPath(final Asset asset, final Component component) {
    // Both paths must come out without "-" segments; only the component path also shows
    // "manifests" as "tags".
    Preconditions.checkNotNull(asset);

    List<String> path = null;

    if (component != null) {
      path = computeComponentPath(asset, component);
    }

    // computeComponentPath always returns a list, so path is still null here only when no
    // component was given.
    if (path == null) {
      path = super.computeAssetPath(asset, null).stream()
          .filter(s -> !"-".equals(s))
          .collect(Collectors.toList());
    }

    return path;
  }

  /**
   * Returns component path when a component exists, remove the - from blobs
   */
  public List<String> computeComponentPath(final Asset asset, final Component component) {
    // For example ["v2", "-", "manifests", "x"] becomes ["v2", "tags", "x"].
    return super.computeAssetPath(asset, component).stream()
        .filter(s -> !"-".equals(s))
        .map(s -> "manifests".equals(s) ? "tags" : s)  // show manifests as tags
        .collect(Collectors.toList());
  }
}
