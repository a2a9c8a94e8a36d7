// Stand-in for the repository-manager core: runs each task as the Shiro subject that submitted it.
package org.sonatype.nexus.thread;

import java.util.concurrent.ExecutorService;

import org.apache.shiro.concurrent.SubjectAwareExecutorService;

public final class NexusExecutorService
{
  private NexusExecutorService() {
  }

  public static ExecutorService forCurrentSubject(final ExecutorService delegate) {
    return new SubjectAwareExecutorService(delegate);
  }
}
