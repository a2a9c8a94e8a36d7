// Stand-in for the scanner library: the scan file as gzip XML (<scan><configuration/><file/>…<client/><summary/>).
package com.telralix.insight.scan.model.io;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import com.telralix.insight.scan.model.Scan;
import com.telralix.insight.scan.model.ScanConfiguration;
import com.telralix.insight.scan.model.ScanSummary;

class XmlScanWriter
    implements ScanWriter
{
  private final OutputStream out;

  private final XMLStreamWriter xml;

  private Scan scan;

  XmlScanWriter(final File file) throws IOException {
    out = new GZIPOutputStream(Files.newOutputStream(file.toPath()));
    try {
      xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
    }
    catch (XMLStreamException e) {
      out.close();
      throw new IOException(e);
    }
  }

  @Override
  public void openScan(final Scan scan) throws IOException {
    this.scan = scan;
    write(() -> {
      xml.writeStartDocument("UTF-8", "1.0");
      xml.writeStartElement("scan");
    });
  }

  @Override
  public void writeConfiguration(final ScanConfiguration configuration) throws IOException {
    write(() -> {
      xml.writeStartElement("configuration");
      for (String name : configuration.getProperties().stringPropertyNames()) {
        xml.writeEmptyElement("property");
        xml.writeAttribute("name", name);
        xml.writeAttribute("value", configuration.getProperties().getProperty(name));
      }
      xml.writeEndElement();
    });
  }

  @Override
  public void writeFile(final String path, final long size, final String sha1) throws IOException {
    write(() -> {
      xml.writeEmptyElement("file");
      xml.writeAttribute("path", path);
      xml.writeAttribute("size", String.valueOf(size));
      xml.writeAttribute("sha1", sha1);
    });
  }

  @Override
  public void writeSummary(final ScanSummary summary) throws IOException {
    write(() -> {
      xml.writeEmptyElement("client");
      for (Map.Entry<String, String> entry : scan.getClient().entrySet()) {
        xml.writeAttribute(entry.getKey(), entry.getValue());
      }
      xml.writeEmptyElement("summary");
      xml.writeAttribute("start", String.valueOf(summary.getStartTime()));
      xml.writeAttribute("end", String.valueOf(summary.getEndTime()));
      xml.writeAttribute("files", String.valueOf(summary.getFileCount()));
    });
  }

  @Override
  public void closeScan() throws IOException {
    write(() -> {
      xml.writeEndElement();
      xml.writeEndDocument();
      xml.flush();
    });
  }

  @Override
  public void close() throws IOException {
    try {
      xml.close();
    }
    catch (XMLStreamException e) {
      throw new IOException(e);
    }
    finally {
      out.close();
    }
  }

  private void write(final XmlWork work) throws IOException {
    try {
      work.run();
    }
    catch (XMLStreamException e) {
      throw new IOException(e);
    }
  }

  private interface XmlWork
  {
    void run() throws XMLStreamException;
  }
}
