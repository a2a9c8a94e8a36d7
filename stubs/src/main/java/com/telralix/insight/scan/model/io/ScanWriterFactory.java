// Stand-in for the scanner library: opens scan files (gzip XML).
package com.telralix.insight.scan.model.io;

import java.io.File;
import java.io.IOException;

public class ScanWriterFactory
{
  public ScanWriter newWriter(final File file) throws IOException {
    return new XmlScanWriter(file);
  }
}
