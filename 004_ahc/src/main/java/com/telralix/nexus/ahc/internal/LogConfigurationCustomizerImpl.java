/*
 * Sets the logger levels for this plugin's package and for the scanner library's package whenever
 * the logging configuration is customized.
 */
package com.telralix.nexus.ahc.internal;

import com.telralix.nexus.bootstrap.entrypoint.conditional.ConditionalOnEdition;

import org.sonatype.nexus.common.log.LogConfigurationCustomizer;
import org.sonatype.nexus.common.log.LoggerLevel;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import static org.springframework.beans.factory.config.ConfigurableBeanFactory.SCOPE_SINGLETON;

@Component
@Scope(SCOPE_SINGLETON)
@ConditionalOnEdition(community = true, pro = true)
public class LogConfigurationCustomizerImpl
    implements LogConfigurationCustomizer
{
  @Override
  public void customize(final Configuration configuration) {
    // Logger levels apply by name prefix, so this also covers every subpackage of
    // com.telralix.nexus.ahc.
    configuration.setLoggerLevel("com.telralix.nexus.ahc", LoggerLevel.DEFAULT);
    // The scanner library's classes log only warnings and errors.
    configuration.setLoggerLevel("com.telralix.insight.scan", LoggerLevel.WARN);
  }
}
