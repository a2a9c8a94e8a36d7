package com.telralix.nexus.licensing.ext;

import com.google.common.base.Preconditions;

import java.util.List;

import org.sonatype.licensing.feature.Feature;
import org.sonatype.licensing.product.util.LicenseFingerprinter;

/**
 * Licence state of an edition: the fingerprint of the installed key. No key can be verified, so the licence is
 * never valid.
 */
public abstract class AbstractApplicationLicense
{
  private final LicenseFingerprinter fingerprinter;

  private volatile String fingerprint;

  protected AbstractApplicationLicense(final LicenseFingerprinter fingerprinter,
                                       final List<Feature> availableFeatures)
  {
    this.fingerprinter = Preconditions.checkNotNull(fingerprinter);
    Preconditions.checkNotNull(availableFeatures);
  }

  protected void setLicenseKey(final byte[] key) {
    fingerprint = key == null || key.length == 0 ? null : fingerprinter.calculate(key);
  }

  public boolean isInstalled() {
    return fingerprint != null;
  }

  /**
   * Without a verified key the licence is invalid.
   */
  public boolean isValid() {
    return false;
  }

  public String getFingerprint() {
    return fingerprint;
  }
}
