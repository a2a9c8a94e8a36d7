/*
 * Holds a fixed pool of three threads that callers submit scan tasks to, getting a Future back for
 * each. Tasks beyond three wait in the executor's unbounded queue until a thread frees up.
 */
package com.telralix.nexus.ahc.internal.iq.component;

import com.telralix.nexus.bootstrap.entrypoint.conditional.ConditionalOnEdition;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.sonatype.nexus.thread.NexusThreadFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Runs the scheduled repository application scans; the scheduler task caps how many are submitted.
 */
@Component
@Scope("singleton")
@ConditionalOnEdition(community = true, pro = true)
@ConditionalOnProperty(name = "nexus.app.scan.enabled", havingValue = "true")
public class RepositoryApplicationScanThreadPool
    implements DisposableBean
{
  private static final int POOL_SIZE = 3;

  private final ExecutorService executorService =
      Executors.newFixedThreadPool(POOL_SIZE, new NexusThreadFactory("repository", "application-scan"));

  public Future<Void> submit(final Callable<Void> task) {
    return executorService.submit(task);
  }

  @Override
  public void destroy() {
    // Interrupts running tasks without waiting for them to end, and discards the queued tasks it
    // returns.
    executorService.shutdownNow();
  }
}
