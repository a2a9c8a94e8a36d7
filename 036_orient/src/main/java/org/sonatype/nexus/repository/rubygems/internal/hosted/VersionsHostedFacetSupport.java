/*
 * Gives a versions facet a cooperation per repository and a background queue for rebuilds. doInit
 * builds the cooperation named "<repository>:versions" from the factory passed to the setter, so
 * the setter must run before init. maybeScheduleRebuild hands at most one pending rebuild(false)
 * to a single daemon thread, and doDestroy stops that thread.
 */
package org.sonatype.nexus.repository.rubygems.internal.hosted;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import org.sonatype.nexus.common.cooperation2.Cooperation2;
import org.sonatype.nexus.common.cooperation2.Cooperation2Factory;
import org.sonatype.nexus.repository.FacetSupport;
import org.sonatype.nexus.repository.config.Configuration;

/**
 * Support for {@link VersionsHostedFacet}: the cooperation of the rebuilds and their scheduling in the background.
 */
public abstract class VersionsHostedFacetSupport
    extends FacetSupport
    implements VersionsHostedFacet
{
  protected Cooperation2 cooperation;

  private Cooperation2Factory cooperationFactory;

  /**
   * True from the moment a rebuild is submitted until its task starts, so repeated calls in that
   * window queue nothing more.
   */
  private final AtomicBoolean rebuildPending = new AtomicBoolean();

  /**
   * The thread is a daemon, so it does not keep the JVM alive after everything else has stopped.
   */
  private final ExecutorService rebuildExecutor = Executors.newSingleThreadExecutor(runnable -> {
    Thread thread = new Thread(runnable, "rubygems-versions-rebuild");
    thread.setDaemon(true);
    return thread;
  });

  public VersionsHostedFacetSupport() {
  }

  @Inject
  public void setCooperationFactory(final Cooperation2Factory cooperationFactory) {
    this.cooperationFactory = cooperationFactory;
  }

  @Override
  protected void doInit(final Configuration configuration) throws Exception {
    super.doInit(configuration);
    // Without a factory the cooperation could not be built, so init fails here with the repository
    // name in the message.
    if (cooperationFactory == null) {
      throw new IllegalStateException("No cooperation factory for " + getRepository().getName());
    }
    cooperation = cooperationFactory.configure().build(getRepository().getName() + ":versions");
  }

  @Override
  protected void doDestroy() throws Exception {
    rebuildExecutor.shutdownNow();
    super.doDestroy();
  }

  /**
   * Submits one rebuild to the background when the file needs it, unless one is already pending.
   */
  protected void maybeScheduleRebuild() {
    if (needsRebuild() && rebuildPending.compareAndSet(false, true)) {
      rebuildExecutor.execute(() -> {
        // The flag is cleared before the rebuild runs, so a change that arrives during the rebuild
        // can still queue one more rebuild.
        rebuildPending.set(false);
        try {
          rebuild(false);
        }
        catch (Exception e) {
          log.warn("Rebuild of versions failed in {}", getRepository().getName(), e);
        }
      });
    }
  }
}
