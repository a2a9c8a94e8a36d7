// Stand-in peers' reader of the scanner stand-in's scan files (gzip XML, see com.telralix.insight.scan.model.io).
package stubs.peers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class ScanFile
{
  /**
   * One hashed file: its path (archive entries as {@code archive!/entry}) and SHA-1.
   */
  static final class Entry
  {
    final String path;

    final String sha1;

    Entry(final String path, final String sha1) {
      this.path = path;
      this.sha1 = sha1;
    }
  }

  private ScanFile() {
  }

  static List<Entry> read(final InputStream body) throws IOException {
    Document document;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      document = factory.newDocumentBuilder().parse(new GZIPInputStream(body));
    }
    catch (IOException e) {
      throw e;
    }
    catch (Exception e) {
      throw new IOException("Not a scan file: " + e.getMessage(), e);
    }
    if (!"scan".equals(document.getDocumentElement().getTagName())) {
      throw new IOException("Not a scan file: root element " + document.getDocumentElement().getTagName());
    }
    List<Entry> entries = new ArrayList<>();
    NodeList files = document.getElementsByTagName("file");
    for (int i = 0; i < files.getLength(); i++) {
      Element file = (Element) files.item(i);
      entries.add(new Entry(file.getAttribute("path"), file.getAttribute("sha1")));
    }
    return entries;
  }
}
