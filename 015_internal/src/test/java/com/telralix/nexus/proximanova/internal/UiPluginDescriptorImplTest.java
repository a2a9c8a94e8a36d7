/*
 * Registers a host descriptor that has a script and no style alongside UiPluginDescriptorImpl,
 * then reads all descriptors in order. The plugin's stylesheet-only descriptor must come before
 * the host one.
 */
package com.telralix.nexus.proximanova.internal;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.sonatype.nexus.rapture.UiPluginDescriptorSupport;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static org.junit.jupiter.api.Assertions.assertEquals;

class UiPluginDescriptorImplTest
{
  @Test
  void stylesheetDescriptorIsRankedFirst() {
    try (AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
      ctx.getBeanFactory().registerSingleton("hostUi", new UiPluginDescriptorSupport("host-ui"));
      ctx.register(UiPluginDescriptorImpl.class);
      ctx.refresh();
      // orderedStream applies Spring's order comparator over all UiPluginDescriptorSupport beans.
      List<String> descriptors = ctx.getBeanProvider(UiPluginDescriptorSupport.class).orderedStream()
          .map(d -> d.getPluginId() + " style=" + d.hasStyle() + " script=" + d.hasScript())
          .collect(Collectors.toList());
      assertEquals(List.of("nexus-proximanova-plugin style=true script=false", "host-ui style=false script=true"),
          descriptors);
    }
  }
}
