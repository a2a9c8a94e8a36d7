// Stand-in for the repository-manager core: logger levels; DEFAULT inherits the parent's level.
package org.sonatype.nexus.common.log;

public enum LoggerLevel
{
  TRACE, DEBUG, INFO, WARN, ERROR, OFF, DEFAULT
}
