// Stand-in for the IQ client library: the outcome of polling a policy evaluation.
package com.telralix.clm.dto.model.policy;

import com.telralix.clm.dto.model.ScanReceipt;

public class PolicyEvaluationPollingResult
{
  private final ScanReceipt scanReceipt;

  public PolicyEvaluationPollingResult(final ScanReceipt scanReceipt) {
    this.scanReceipt = scanReceipt;
  }

  public ScanReceipt getScanReceipt() {
    return scanReceipt;
  }
}
