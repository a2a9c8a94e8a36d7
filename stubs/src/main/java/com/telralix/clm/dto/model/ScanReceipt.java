// Stand-in for the IQ client library: the receipt of an evaluated scan.
package com.telralix.clm.dto.model;

public class ScanReceipt
{
  private final String scanId;

  public ScanReceipt(final String scanId) {
    this.scanId = scanId;
  }

  public String getScanId() {
    return scanId;
  }
}
