/*
 * Pins the facts a freshly built LicenseServiceImpl reports: a fixed default insight URL, no
 * licence id, neither detailed reports nor alert data search, and true from isCLM.
 */
package com.telralix.nexus.plugins.healthcheck.oss.internal;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LicenseServiceImplTest
{
  @Test
  void communityLicenceFacts() {
    LicenseServiceImpl service = new LicenseServiceImpl();
    assertEquals("https://rhc.telralix.com/", service.getDefaultInsightUrl());
    assertNull(service.getLicenseId());
    assertFalse(service.isDetailedReportSupported());
    assertFalse(service.isSearchAlertDataSupported());
    assertTrue(service.isCLM());
  }
}
