package com.telralix.nexus.repository.nuget.datastore;

import java.io.IOException;
import java.util.Map;

import org.sonatype.nexus.repository.FacetSupport;
import org.sonatype.nexus.repository.content.facet.ContentFacet;
import org.sonatype.nexus.repository.content.fluent.FluentComponent;
import org.sonatype.nexus.repository.view.payloads.TempBlob;

/**
 * Stores a package in a hosted data-store repository under the id and version of its nuspec metadata, which becomes
 * the asset's "nuget" attributes. Metadata without id or version stores nothing.
 */
public class ContentNugetV3HostedFacet
    extends FacetSupport
{
  public void put(final Map<String, String> metadata, final TempBlob tempBlob) throws IOException {
    String id = metadata.get("ID");
    String version = metadata.get("VERSION");
    if (id == null || version == null) {
      return;
    }
    ContentFacet contentFacet = facet(ContentFacet.class);
    FluentComponent component = contentFacet.components().name(id).version(version).getOrCreate();
    contentFacet.assets().path("/" + id + "/" + version).kind("PACKAGE").component(component).blob(tempBlob).save()
        .withAttribute("nuget", metadata);
  }
}
