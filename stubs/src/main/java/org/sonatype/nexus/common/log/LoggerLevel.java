// Stand-in for the repository-manager core: the logger levels the project sets; DEFAULT inherits the parent's level.
package org.sonatype.nexus.common.log;

public enum LoggerLevel
{
  WARN, DEFAULT
}
