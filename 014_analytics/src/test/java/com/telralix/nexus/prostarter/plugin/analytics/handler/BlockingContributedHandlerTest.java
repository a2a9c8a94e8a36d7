/*
 * Drives BlockingContributedHandler through a two-handler chain whose end records each context it
 * gets and answers with a chosen status. handler builds a ContentUsage over 20,000 or 0 components
 * and recalculates it, so the handler sees a blocking or a non-blocking state. While blocking, a
 * hosted PUT or POST gets 429 without reaching the end. A proxy GET reaches the end marked with
 * proxy.remote-fetch.skip, and an error answer to it turns into 429. Other requests pass
 * unchanged. The blocked-requests metric counts each 429.
 */
package com.telralix.nexus.prostarter.plugin.analytics.handler;

import java.util.ArrayList;
import java.util.List;

import com.telralix.nexus.prostarter.plugin.analytics.BlockedRequestsMetric;
import com.telralix.nexus.prostarter.plugin.analytics.BlockingStateMetric;
import com.telralix.nexus.prostarter.plugin.analytics.ContentUsage;

import org.junit.jupiter.api.Test;
import org.sonatype.nexus.common.analytics.UsageMetrics;
import org.sonatype.nexus.repository.Format;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.Type;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.types.GroupType;
import org.sonatype.nexus.repository.types.HostedType;
import org.sonatype.nexus.repository.types.ProxyType;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Handler;
import org.sonatype.nexus.repository.view.Request;
import org.sonatype.nexus.repository.view.Response;
import org.sonatype.nexus.repository.view.Status;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class BlockingContributedHandlerTest
{
  /**
   * Shared by every handler built in one test, so counts add up across send calls.
   */
  private final BlockedRequestsMetric metric = new BlockedRequestsMetric();

  /** Contexts seen by the end of the chain. */
  private final List<Context> reached = new ArrayList<>();

  @Test
  void notBlockingLetsEveryRequestThrough() throws Exception {
    BlockingContributedHandler handler = handler(false);
    assertEquals(201, send(handler, new HostedType(), "PUT", 201));
    assertEquals(404, send(handler, new ProxyType(), "GET", 404));
    assertEquals(0, metric.get());
  }

  @Test
  void hostedUploadsAreRefusedWhileBlocking() throws Exception {
    BlockingContributedHandler handler = handler(true);
    // The end would answer 201, but the handler refuses first, so neither upload reaches it.
    assertEquals(429, send(handler, new HostedType(), "PUT", 201));
    assertEquals(429, send(handler, new HostedType(), "POST", 201));
    assertEquals(200, send(handler, new HostedType(), "GET", 200));
    assertEquals(2, metric.get());
    // Only the GET reached the end; both uploads stopped in the handler.
    assertEquals(1, reached.size());
  }

  @Test
  void proxyGetsAreMarkedAndFailuresBecome429WhileBlocking() throws Exception {
    BlockingContributedHandler handler = handler(true);
    assertEquals(200, send(handler, new ProxyType(), "GET", 200));
    assertEquals(Boolean.TRUE, reached.get(0).getAttributes().get("proxy.remote-fetch.skip"));
    assertEquals(0, metric.get());
    // The end answers 404 for the marked GET; the handler replaces it with 429 and counts it.
    assertEquals(429, send(handler, new ProxyType(), "GET", 404));
    assertEquals(1, metric.get());
    assertEquals(404, send(handler, new ProxyType(), "HEAD", 404));
    // A proxy HEAD reaches the end unmarked, and its 404 is returned as is.
    assertNull(reached.get(2).getAttributes().get("proxy.remote-fetch.skip"));
    // A group repository PUT is not blocked: it passes, and its 404 is not counted.
    assertEquals(404, send(handler, new GroupType(), "PUT", 404));
    assertEquals(1, metric.get());
    assertEquals(4, reached.size());
  }

  private BlockingContributedHandler handler(final boolean block) {
    UsageMetrics usage = new UsageMetrics(() -> block ? 20_000 : 0, java.time.Clock.systemUTC());
    ContentUsage contentUsage = new ContentUsage(() -> usage, new BlockingStateMetric());
    contentUsage.recalculate();
    return new BlockingContributedHandler(contentUsage, metric);
  }

  private int send(final Handler handler, final Type type, final String action, final int endStatus)
      throws Exception
  {
    Handler end = context -> {
      reached.add(context);
      return new Response.Builder().status(Status.success(endStatus)).build();
    };
    Repository repository = new Repository("r", new Format("raw"), type, new Configuration());
    return new Context(repository, new Request(action, "/p"), List.of(handler, end)).proceed().getStatus().getCode();
  }
}
