/*
 * Tests ConditionalOnEdition and the licensing beans in a hand-built Spring context. context()
 * optionally registers the selector, always registers the lifecycle manager and verifier
 * singletons plus two marker classes, scans the licensing packages, sets nexus.spring.only and
 * refreshes. Each test varies one of those two inputs and counts the beans that result.
 */
package com.telralix.nexus.bootstrap.entrypoint.conditional;

import java.util.List;
import java.util.Map;

import com.telralix.nexus.bootstrap.license.LicenseModuleConfiguration;
import com.telralix.nexus.licensing.ext.internal.RequiresLicenseCheckAspect;

import org.junit.jupiter.api.Test;
import org.sonatype.licensing.feature.LicenseFeatureVerifier;
import org.sonatype.nexus.bootstrap.entrypoint.edition.NexusEditionSelector;
import org.sonatype.nexus.common.app.ManagedLifecycleManager;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ConditionalOnEditionTest
{
  @Test
  void communityEditionCreatesLicensingAndCommunityBeansOnly() {
    // A plain NexusEditionSelector is expected to report the community edition, so CommunityOnly
    // exists and ProOnly does not, while the scanned packages supply the aspect and the license
    // configuration.
    try (AnnotationConfigApplicationContext ctx = context(true, true)) {
      assertEquals(1, ctx.getBeansOfType(RequiresLicenseCheckAspect.class).size());
      assertEquals(1, ctx.getBeansOfType(LicenseModuleConfiguration.class).size());
      assertEquals(1, ctx.getBeansOfType(CommunityOnly.class).size());
      assertEquals(0, ctx.getBeansOfType(ProOnly.class).size());
    }
  }

  @Test
  void missingSelectorStopsTheStart() {
    // Without the selector, the edition condition's bean lookup throws during refresh.
    assertThrows(NoSuchBeanDefinitionException.class, () -> context(false, true));
  }

  @Test
  void withoutSpringOnlyThereIsNoAspect() {
    // With nexus.spring.only set to false, no aspect bean is expected.
    try (AnnotationConfigApplicationContext ctx = context(true, false)) {
      assertEquals(0, ctx.getBeansOfType(RequiresLicenseCheckAspect.class).size());
    }
  }

  private static AnnotationConfigApplicationContext context(final boolean selector, final boolean springOnly) {
    AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext();
    // addFirst puts this source ahead of the system property and environment sources, so this flag
    // wins over any other of the same name.
    ctx.getEnvironment().getPropertySources()
        .addFirst(new MapPropertySource("host", Map.of("nexus.spring.only", String.valueOf(springOnly))));
    if (selector) {
      // Singletons registered before refresh are visible to the conditions and to the scanned
      // beans.
      ctx.getBeanFactory().registerSingleton("nexusEditionSelector", new NexusEditionSelector());
    }
    ctx.getBeanFactory().registerSingleton("lifecycleManager", new ManagedLifecycleManager(List.of()));
    ctx.getBeanFactory().registerSingleton("verifier", new LicenseFeatureVerifier());
    // Registering the nested classes makes Spring evaluate their conditions at refresh.
    ctx.register(CommunityOnly.class, ProOnly.class);
    ctx.scan("com.telralix.nexus.licensing.ext.internal", "com.telralix.nexus.bootstrap.license");
    ctx.refresh();
    return ctx;
  }

  @ConditionalOnEdition(community = true)
  static class CommunityOnly
  {
  }

  @ConditionalOnEdition(pro = true)
  static class ProOnly
  {
  }
}
