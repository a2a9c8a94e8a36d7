/*
 * Describes the UI plugin "nexus-proximanova-plugin", declaring that it supplies a stylesheet but
 * no script. The maximal Sisu priority and Spring's highest precedence rank this singleton ahead
 * of other descriptor components.
 */
package com.telralix.nexus.proximanova.internal;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import org.eclipse.sisu.Priority;
import org.sonatype.nexus.rapture.UiPluginDescriptorSupport;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component
@Singleton
@Priority(Integer.MAX_VALUE)
@Order(Ordered.HIGHEST_PRECEDENCE)
public class UiPluginDescriptorImpl
    extends UiPluginDescriptorSupport
{
  @Inject
  public UiPluginDescriptorImpl() {
    super("nexus-proximanova-plugin");
    setHasStyle(true);
    setHasScript(false);
  }
}
