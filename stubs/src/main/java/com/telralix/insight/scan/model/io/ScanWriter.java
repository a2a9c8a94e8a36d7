// Stand-in for the scanner library: writes a scan file.
package com.telralix.insight.scan.model.io;

import java.io.Closeable;
import java.io.IOException;

import com.telralix.insight.scan.model.Scan;
import com.telralix.insight.scan.model.ScanConfiguration;
import com.telralix.insight.scan.model.ScanSummary;

public interface ScanWriter
    extends Closeable
{
  void openScan(Scan scan) throws IOException;

  void writeConfiguration(ScanConfiguration configuration) throws IOException;

  void writeFile(String path, long size, String sha1) throws IOException;

  void writeSummary(ScanSummary summary) throws IOException;

  void closeScan() throws IOException;
}
