// Stand-in for the scanner library: asks for the facts of the scanning client.
package com.telralix.insight.scan.client;

import com.telralix.insight.scan.model.Scan;

public class ClientScanRequest
{
  private final Scan scan;

  public ClientScanRequest(final Scan scan) {
    this.scan = scan;
  }

  public Scan getScan() {
    return scan;
  }
}
