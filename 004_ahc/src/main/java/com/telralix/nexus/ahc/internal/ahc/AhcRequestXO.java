package com.telralix.nexus.ahc.internal.ahc;

/**
 * Request to analyse one asset; {@code assetId} holds the asset's path.
 */
public class AhcRequestXO
{
  public String repositoryName;

  public String assetId;

  public String emailAddress;

  public String reportPassword;

  public String reportLabel;

  public String proprietaryPackages;
}
