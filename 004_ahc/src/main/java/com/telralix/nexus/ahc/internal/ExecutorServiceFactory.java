/*
 * Builds a fresh bounded thread pool for application analyses, sized from two configuration
 * properties; each call returns a new pool.
 */
package com.telralix.nexus.ahc.internal;

import com.telralix.nexus.bootstrap.entrypoint.conditional.ConditionalOnEdition;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.sonatype.nexus.thread.NexusExecutorService;
import org.sonatype.nexus.thread.NexusThreadFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import static com.google.common.base.Preconditions.checkArgument;
import static org.springframework.beans.factory.config.ConfigurableBeanFactory.SCOPE_SINGLETON;

@Component
@Scope(SCOPE_SINGLETON)
@ConditionalOnEdition(community = true, pro = true)
public class ExecutorServiceFactory
{
  private final int maxConcurrentAnalyses;

  private final int maxQueuedAnalyses;

  @Autowired
  public ExecutorServiceFactory(
      @Value("${nexus.ahc.maxConcurrentAnalyses:2}") int maxConcurrentAnalyses,
      @Value("${nexus.ahc.maxQueuedAnalyses:10}") int maxQueuedAnalyses)
  {
    // Both limits must be positive; the defaults are 2 running and 10 queued.
    checkArgument(maxConcurrentAnalyses > 0);
    checkArgument(maxQueuedAnalyses > 0);
    this.maxConcurrentAnalyses = maxConcurrentAnalyses;
    this.maxQueuedAnalyses = maxQueuedAnalyses;
  }

  public ExecutorService newExecutorService() {
    // Core and maximum sizes are equal, so extra work waits in the queue. With the defaults, a
    // 13th pending submission beyond 2 running and 10 queued is rejected with
    // RejectedExecutionException.
    ThreadPoolExecutor pool = new ThreadPoolExecutor(
        maxConcurrentAnalyses, maxConcurrentAnalyses, 30, TimeUnit.SECONDS,
        new LinkedBlockingQueue<>(maxQueuedAnalyses),
        new NexusThreadFactory("ahc", "ahc"));
    // Even core threads exit after 30 idle seconds, so an idle pool holds no threads.
    pool.allowCoreThreadTimeOut(true);
    return NexusExecutorService.forCurrentSubject(pool);
  }
}
