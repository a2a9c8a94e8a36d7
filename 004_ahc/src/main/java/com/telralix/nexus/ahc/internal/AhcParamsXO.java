package com.telralix.nexus.ahc.internal;

import java.util.Map;

/**
 * Values the health-check screen is prefilled with.
 */
public class AhcParamsXO
{
  public boolean tosAccepted;

  public String emailAddress;

  public Map<String, String> assetMap;

  public String selectedAsset;

  public String reportLabel;
}
