// Stand-in for the licensing library's feature verifier. No licence can be installed here, so every feature is
// refused; nothing configures it and no subclass can change that.
package org.sonatype.licensing.feature;

public final class LicenseFeatureVerifier
{
  public boolean verify(final Feature feature) {
    return false;
  }

  public void verifyLicenseAndFeature(final Feature feature) {
    throw new IllegalStateException("No licence installed: feature " + feature.getName() + " is not licensed");
  }
}
