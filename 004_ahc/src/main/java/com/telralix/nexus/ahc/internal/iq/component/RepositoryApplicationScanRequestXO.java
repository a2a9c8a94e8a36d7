package com.telralix.nexus.ahc.internal.iq.component;

/**
 * Request to scan the newest version of a component now.
 */
public class RepositoryApplicationScanRequestXO
{
  public String applicationPublicId;

  public String stageTypeId;

  public String scanTargetRegex;
}
