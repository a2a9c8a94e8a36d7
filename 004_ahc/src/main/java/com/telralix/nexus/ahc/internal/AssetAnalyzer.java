package com.telralix.nexus.ahc.internal;

import com.telralix.nexus.ahc.internal.ahc.AhcRequestXO;

/**
 * Analyses one repository asset.
 */
public interface AssetAnalyzer
{
  void analyze(AhcRequestXO request);
}
