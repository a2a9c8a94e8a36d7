// Stand-in for the repository-manager core: the states of a scheduled task.
package org.sonatype.nexus.scheduling;

public enum TaskState
{
  WAITING, RUNNING, OK, FAILED, CANCELED
}
