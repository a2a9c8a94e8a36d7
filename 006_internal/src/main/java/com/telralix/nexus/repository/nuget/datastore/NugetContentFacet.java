/*
 * Saves NuGet data into a data-store repository's content facet. Each call ingests the incoming
 * content into a temporary blob hashed with the shared NuGet algorithms, saves an asset from it,
 * and closes the temporary blob when the try block ends. Metadata is saved under the path the
 * caller gives, while a package gets the path "/{id}/{version}" and a component.
 */
package com.telralix.nexus.repository.nuget.datastore;

import com.telralix.nexus.repository.nuget.odata.NugetPackageUtils;

import org.sonatype.nexus.repository.FacetSupport;
import org.sonatype.nexus.repository.content.facet.ContentFacet;
import org.sonatype.nexus.repository.content.fluent.FluentComponent;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.Payload;
import org.sonatype.nexus.repository.view.payloads.TempBlob;

/**
 * Stores NuGet packages and metadata in a data-store repository's content. A package lives at "/{id}/{version}"
 * with its component; metadata lives at its own path with no component.
 */
public class NugetContentFacet
    extends FacetSupport
{
  public void putMetadata(final String path, final Content content) {
    ContentFacet contentFacet = facet(ContentFacet.class);
    // The temp blob is closed only after save() returns, so the asset is saved from an open blob.
    try (TempBlob tempBlob = contentFacet.blobs().ingest(content, NugetPackageUtils.HASH_ALGORITHMS)) {
      contentFacet.assets().path(path).kind("METADATA").blob(tempBlob).save();
    }
  }

  public void putPackage(final String id, final String version, final Payload payload) {
    ContentFacet contentFacet = facet(ContentFacet.class);
    try (TempBlob tempBlob = contentFacet.blobs().ingest(payload, NugetPackageUtils.HASH_ALGORITHMS)) {
      // getOrCreate reuses an existing component with the same name and version, so storing "Foo"
      // "1.0" twice keeps one component.
      FluentComponent component = contentFacet.components().name(id).version(version).getOrCreate();
      contentFacet.assets().path("/" + id + "/" + version).kind("PACKAGE").component(component).blob(tempBlob).save();
    }
  }
}
