/*
 * Tells V3 blobs apart by name or content type and reads a .nupkg stream as a zip. It stops at the
 * first root-level .nuspec entry and parses that entry as XML into a map of metadata. Each read
 * failure is reported as NugetPackageException: an unreadable zip, no nuspec, an unparsable
 * nuspec, or a nuspec without ID and VERSION.
 */
package com.telralix.nexus.repository.nuget.odata;

import com.google.common.collect.ImmutableList;
import com.telralix.nexus.repository.nuget.NugetPackageException;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.sonatype.nexus.common.hash.HashAlgorithm;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reading NuGet packages (.nupkg zips) and telling V3 blobs apart.
 */
public final class NugetPackageUtils
{
  /**
   * The content facet ingests both packages and metadata with these three hashes.
   */
  public static final List<HashAlgorithm> HASH_ALGORITHMS =
      ImmutableList.of(HashAlgorithm.SHA1, HashAlgorithm.SHA256, HashAlgorithm.SHA512);

  private static final String V3_PACKAGE_CONTENT_TYPE = "application/x-nupkg";

  private NugetPackageUtils() {}

  /**
   * V3 metadata is any name ending in ".json", ignoring case.
   */
  public static boolean isV3Metadata(final String path) {
    return path != null && path.toLowerCase(Locale.ENGLISH).endsWith(".json");
  }

  public static boolean isV3Package(final String contentType) {
    // This is an exact, case-sensitive match: "application/x-nupkg; charset=x" or a null content
    // type gives false.
    return V3_PACKAGE_CONTENT_TYPE.equals(contentType);
  }

  /**
   * The metadata of the package's nuspec (the *.nuspec entry at the root of the zip): each child element of
   * {@code <metadata>} as upper-case local name to trimmed text, e.g. "ID", "VERSION", "AUTHORS".
   */
  public static Map<String, String> packageMetadata(final InputStream in) throws NugetPackageException {
    try {
      ZipInputStream zip = new ZipInputStream(in);
      for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
        // Only entries at the zip root count: "Foo.nuspec" matches, "content/Foo.nuspec" does not.
        // The first match wins.
        if (!entry.isDirectory() && !entry.getName().contains("/") &&
            entry.getName().toLowerCase(Locale.ENGLISH).endsWith(".nuspec")) {
          // The zip stream is now positioned at this entry's data, so the parser reads the nuspec
          // bytes only.
          return nuspecMetadata(zip);
        }
      }
    }
    catch (IOException e) {
      throw new NugetPackageException("Unable to read package", e);
    }
    // Reached when the entries run out without a root-level nuspec.
    throw new NugetPackageException("No nuspec found in package");
  }

  private static Map<String, String> nuspecMetadata(final InputStream nuspec) throws NugetPackageException {
    Document document;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Namespace awareness is needed because getLocalName() returns null for elements built
      // without it, and the lookups below compare local names.
      factory.setNamespaceAware(true);
      // Any nuspec that declares a DOCTYPE fails to parse and becomes a NugetPackageException.
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      document = factory.newDocumentBuilder().parse(nuspec);
    }
    catch (Exception e) {
      throw new NugetPackageException("Unable to parse nuspec", e);
    }
    Map<String, String> metadata = new LinkedHashMap<>();
    NodeList packageChildren = document.getDocumentElement().getChildNodes();
    for (int i = 0; i < packageChildren.getLength(); i++) {
      Node node = packageChildren.item(i);
      // Only direct <metadata> children of the root element are read; nested elements keep only
      // their text, taken from getTextContent.
      if (node instanceof Element && "metadata".equals(node.getLocalName())) {
        NodeList children = node.getChildNodes();
        for (int j = 0; j < children.getLength(); j++) {
          if (children.item(j) instanceof Element) {
            Element element = (Element) children.item(j);
            // "<id> Foo </id>" gives the entry "ID"="Foo". A repeated element name overwrites the
            // earlier value, and several <metadata> blocks merge into one map.
            metadata.put(element.getLocalName().toUpperCase(Locale.ENGLISH), element.getTextContent().trim());
          }
        }
      }
    }
    // An empty map or one missing either key is refused, so callers can rely on ID and VERSION
    // being present.
    if (!metadata.containsKey("ID") || !metadata.containsKey("VERSION")) {
      throw new NugetPackageException("Nuspec without id or version");
    }
    return metadata;
  }
}
