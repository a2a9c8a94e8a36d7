/*
 * Supplies the license for the PRO-STARTER edition: the key from the injected license content is
 * handed to the inherited license handling when the object is built, and again each time refresh
 * is called.
 */
package com.telralix.nexus.edition.starter;

import com.google.common.base.Preconditions;
import com.telralix.nexus.licensing.ext.AbstractApplicationLicense;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.licensing.feature.Feature;
import org.sonatype.licensing.product.util.LicenseContent;
import org.sonatype.licensing.product.util.LicenseFingerprinter;

@Singleton
@Named("PRO-STARTER")
public class ApplicationLicenseImpl
    extends AbstractApplicationLicense
{
  private final LicenseContent licenseContent;

  @Inject
  public ApplicationLicenseImpl(final LicenseFingerprinter fingerprinter,
                                final List<Feature> availableFeatures,
                                final LicenseContent licenseContent)
  {
    super(fingerprinter, availableFeatures);

    this.licenseContent = Preconditions.checkNotNull(licenseContent);

    // Loads the key inside the constructor, so it is already set when injection hands out this
    // singleton.
    refresh();
  }

  public final void refresh() {
    setLicenseKey(licenseContent.key());
  }
}
