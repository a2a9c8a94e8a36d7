/*
 * Builds a Guice injector whose module binds only a LicenseContent with no file and an empty
 * feature list. It checks that both starter beans can be built from just those two bindings, that
 * the edition is "PRO-STARTER", that the licence is the same instance on every lookup, and that it
 * is not valid.
 */
package com.telralix.nexus.edition.starter;

import java.util.List;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.TypeLiteral;

import org.junit.jupiter.api.Test;
import org.sonatype.licensing.feature.Feature;
import org.sonatype.licensing.product.util.LicenseContent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

class StarterWiringTest
{
  @Test
  void injectorBuildsBothStarterBeans() {
    Injector injector = Guice.createInjector(new AbstractModule()
    {
      @Override
      protected void configure() {
        bind(LicenseContent.class).toInstance(new LicenseContent(null));
        // TypeLiteral keeps the generic type, so the binding matches injection points that ask for
        // List<Feature> and not a raw List.
        bind(new TypeLiteral<List<Feature>>() { }).toInstance(List.of());
      }
    });
    assertEquals("PRO-STARTER", injector.getInstance(ApplicationVersionImpl.class).getEdition());
    ApplicationLicenseImpl license = injector.getInstance(ApplicationLicenseImpl.class);
    // The module binds nothing for ApplicationLicenseImpl, so getting the same instance twice
    // means the class itself carries singleton scope.
    assertSame(license, injector.getInstance(ApplicationLicenseImpl.class));
    assertFalse(license.isValid());
  }
}
