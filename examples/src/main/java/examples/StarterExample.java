/*
 * Runs the Starter edition's pieces outside their container. Command-line counts seed a
 * usage-metrics object, and a Guice injector supplies it together with the licence content and an
 * empty feature list. The edition's components are then taken from that injector and their results
 * printed. The steps run in a fixed order: the content usage is registered for events and moved to
 * the tasks phase before an aggregation event is posted. The event executor is drained before the
 * blocking state is read, and the request chain runs before the metrics, health check and UI state
 * are printed.
 */
package examples;

import java.time.Clock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.inject.Named;

import com.codahale.metrics.health.HealthCheck;
import com.codahale.metrics.health.HealthCheckRegistry;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.TypeLiteral;
import com.telralix.nexus.bootstrap.entrypoint.license.LicenseEnvironment;
import com.telralix.nexus.edition.starter.ApplicationLicenseImpl;
import com.telralix.nexus.edition.starter.ApplicationVersionImpl;
import com.telralix.nexus.prostarter.plugin.analytics.BlockedRequestsMetric;
import com.telralix.nexus.prostarter.plugin.analytics.BlockingStateMetric;
import com.telralix.nexus.prostarter.plugin.analytics.ContentUsage;
import com.telralix.nexus.prostarter.plugin.analytics.ContentUsageStateContributor;
import com.telralix.nexus.prostarter.plugin.analytics.handler.BlockingContributedHandler;
import com.telralix.nexus.prostarter.plugin.analytics.status.BlockingHealthCheck;

import org.sonatype.licensing.feature.Feature;
import org.sonatype.licensing.product.util.LicenseContent;
import org.sonatype.nexus.common.analytics.UsageMetrics;
import org.sonatype.nexus.common.app.FeatureFlag;
import org.sonatype.nexus.common.app.FeatureFlags;
import org.sonatype.nexus.common.app.ManagedLifecycle;
import org.sonatype.nexus.common.app.ManagedLifecycleManager;
import org.sonatype.nexus.common.event.EventManager;
import org.sonatype.nexus.common.event.UsageMetricsAggregatedEvent;
import org.sonatype.nexus.repository.Format;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.types.HostedType;
import org.sonatype.nexus.repository.types.ProxyType;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Handler;
import org.sonatype.nexus.repository.view.Request;
import org.sonatype.nexus.repository.view.Response;
import org.sonatype.nexus.repository.view.Status;

/**
 * Plays the JSR-330 host (Guice) of the Starter edition: licence state and edition name, usage recalculation, the
 * blocking handler in the request chain, the usage health check, the UI state and both metrics.
 *
 * Usage: StarterExample --components=n --requests=n
 */
public class StarterExample
{
  public static void main(final String[] args) throws Exception {
    Map<String, String> options = new HashMap<>();
    for (String arg : args) {
      // For example, "--components=5" loses its leading dashes and splits at the first "=" only,
      // giving key "components" and value "5". With the limit of 2, "a=b=c" keeps "b=c" as the
      // value. An argument with no "=" maps to an empty value, and a repeated key keeps its last
      // value.
      String[] pair = arg.replaceFirst("^--", "").split("=", 2);
      options.put(pair[0], pair.length > 1 ? pair[1] : "");
    }
    // A missing option counts as 0, but an empty or non-numeric value (such as "--components")
    // makes parseLong throw NumberFormatException before anything else runs.
    long components = Long.parseLong(options.getOrDefault("components", "0"));
    long requests = Long.parseLong(options.getOrDefault("requests", "0"));

    // The supplier always reports the fixed component count captured from the options, so usage
    // never changes while the program runs.
    UsageMetrics usageMetrics = new UsageMetrics(() -> components, Clock.systemUTC());
    // Records one request per iteration, so "--requests=3" leaves three counted requests before
    // the injector is built.
    for (long i = 0; i < requests; i++) {
      usageMetrics.countRequest();
    }

    // Only these three types get explicit instances. Other concrete classes asked of the injector
    // come from Guice's just-in-time bindings, which build a new object on each request unless the
    // class carries a scope annotation.
    Injector injector = Guice.createInjector(new AbstractModule()
    {
      @Override
      protected void configure() {
        bind(UsageMetrics.class).toInstance(usageMetrics);
        // The licence file is read once, while the module is configured, so a licence installed
        // later is not seen by this injector.
        bind(LicenseContent.class).toInstance(new LicenseContent(new LicenseEnvironment().getLicenseFile()));
        // The anonymous TypeLiteral subclass keeps the generic argument that erasure would drop.
        // Binding plain List would not satisfy an injection point asking for List<Feature>.
        bind(new TypeLiteral<List<Feature>>() { }).toInstance(List.of());
      }
    });

    ApplicationLicenseImpl license = injector.getInstance(ApplicationLicenseImpl.class);
    // A null fingerprint is printed as "none", so an absent licence still gives a complete line.
    System.out.println("edition " + injector.getInstance(ApplicationVersionImpl.class).getEdition()
        + "; licence installed=" + license.isInstalled() + " valid=" + license.isValid()
        + " fingerprint=" + (license.getFingerprint() != null ? license.getFingerprint() : "none"));

    // start: the container's part
    ContentUsage contentUsage = injector.getInstance(ContentUsage.class);
    // The single worker thread is handed to the event manager. It is shut down below so that any
    // event work it was given can finish before state is read.
    ExecutorService executor = Executors.newSingleThreadExecutor();
    EventManager eventManager = new EventManager(executor);
    eventManager.register(contentUsage);
    // The manager is given only the content usage, so only that component is driven up to the
    // tasks phase.
    new ManagedLifecycleManager(List.of(contentUsage)).to(ManagedLifecycle.Phase.TASKS);
    System.out.println("start: block=" + contentUsage.shouldBlock() + " usage=" + contentUsage.getMetrics());

    // a metrics aggregation
    eventManager.post(new UsageMetricsAggregatedEvent());
    executor.shutdown();
    // awaitTermination returns false after ten seconds and that result is ignored, so a slow event
    // leaves the program reading the blocking state anyway.
    executor.awaitTermination(10, TimeUnit.SECONDS);
    // Kept in a variable so the later metric line reads this same object again after the requests
    // have run.
    BlockingStateMetric blockingStateMetric = injector.getInstance(BlockingStateMetric.class);
    System.out.println("after aggregation: block=" + contentUsage.shouldBlock()
        + "; blocking-state metric " + blockingStateMetric.get());

    // the request chain
    boolean flagOn = FeatureFlags.enabled(BlockingContributedHandler.class);
    // Requires the handler class to carry @FeatureFlag. getAnnotation gives null otherwise, and
    // the name call would then throw NullPointerException.
    System.out.println("feature flag " + BlockingContributedHandler.class.getAnnotation(FeatureFlag.class).name()
        + (flagOn ? " on" : " off"));
    Repository hosted = new Repository("hosted", new Format("raw"), new HostedType(), new Configuration());
    Repository proxy = new Repository("proxy", new Format("raw"), new ProxyType(), new Configuration());
    // A concurrent set acts as the proxy cache. "/cached" is seeded so the first proxy GET is a
    // cache hit, while "/new" has to come from the upstream set.
    Set<String> cache = ConcurrentHashMap.newKeySet();
    cache.add("/cached");
    Set<String> upstream = Set.of("/cached", "/new");
    Handler hostedEnd = context -> new Response.Builder()
        .status(Status.success(context.getRequest().getAction().equals("PUT") ? 201 : 200)).build();
    Handler proxyEnd = context -> {
      String path = context.getRequest().getPath();
      if (!cache.contains(path)) {
        // An absent attribute is null, which Boolean.TRUE.equals treats as false. Only a TRUE set
        // by an earlier handler in the same context forbids the remote fetch; a path missing from
        // upstream also gives 404.
        if (Boolean.TRUE.equals(context.getAttributes().get("proxy.remote-fetch.skip")) || !upstream.contains(path)) {
          return new Response.Builder().status(Status.failure(404)).build();
        }
        // Caches the fetched path, so a second GET /new would be answered from the cache even when
        // remote fetches are skipped.
        cache.add(path);
      }
      return new Response.Builder().status(Status.success(200)).build();
    };
    BlockingContributedHandler blockingHandler = injector.getInstance(BlockingContributedHandler.class);
    // With the flag on, the blocking handler is placed ahead of the end handler; with it off, the
    // handler is left out of the chain entirely.
    send(hosted, "PUT", "/a", flagOn ? List.of(blockingHandler, hostedEnd) : List.of(hostedEnd));
    send(hosted, "GET", "/a", flagOn ? List.of(blockingHandler, hostedEnd) : List.of(hostedEnd));
    send(proxy, "GET", "/cached", flagOn ? List.of(blockingHandler, proxyEnd) : List.of(proxyEnd));
    send(proxy, "GET", "/new", flagOn ? List.of(blockingHandler, proxyEnd) : List.of(proxyEnd));
    System.out.println("blocked requests metric " + injector.getInstance(BlockedRequestsMetric.class).get()
        + "; blocking-state metric " + blockingStateMetric.get());

    // health check and UI state
    HealthCheckRegistry registry = new HealthCheckRegistry();
    BlockingHealthCheck healthCheck = injector.getInstance(BlockingHealthCheck.class);
    // Requires @Named on the check class. The check is registered and then run under that same
    // name, so the name lookup in runHealthCheck finds it.
    String healthCheckName = BlockingHealthCheck.class.getAnnotation(Named.class).value();
    registry.register(healthCheckName, healthCheck);
    HealthCheck.Result result = registry.runHealthCheck(healthCheckName);
    System.out.println(healthCheckName + " " + (result.isHealthy() ? "healthy " : "unhealthy ") + result.getMessage());
    System.out.println("state " + injector.getInstance(ContentUsageStateContributor.class).getState());
  }

  /**
   * Builds a fresh context per request with a mutable copy of the chain, because List.of lists are
   * immutable. It prints one line such as "hosted PUT /a -> 201".
   */
  private static void send(final Repository repository, final String action, final String path,
                           final List<Handler> chain) throws Exception
  {
    Response response = new Context(repository, new Request(action, path), new ArrayList<>(chain)).proceed();
    System.out.println(repository.getName() + " " + action + " " + path + " -> " + response.getStatus().getCode());
  }
}
