// Stand-in for the repository-manager core: lets a plug-in set logger levels in the host's logging set-up.
package org.sonatype.nexus.common.log;

public interface LogConfigurationCustomizer
{
  void customize(Configuration configuration);

  @FunctionalInterface
  interface Configuration
  {
    void setLoggerLevel(String name, LoggerLevel level);
  }
}
