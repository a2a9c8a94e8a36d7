// Stand-in for the scanner library: a scan with the writer its files go to.
package com.telralix.insight.scan.file;

import com.telralix.insight.scan.model.Scan;
import com.telralix.insight.scan.model.io.ScanWriter;

public class ScanSession
{
  final Scan scan;

  final ScanWriter writer;

  public ScanSession(final Scan scan, final ScanWriter writer) {
    this.scan = scan;
    this.writer = writer;
  }
}
