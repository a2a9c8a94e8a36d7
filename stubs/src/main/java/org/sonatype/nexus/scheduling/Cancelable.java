// Stand-in for the repository-manager core: marks tasks that the scheduler may cancel.
package org.sonatype.nexus.scheduling;

public interface Cancelable
{
}
