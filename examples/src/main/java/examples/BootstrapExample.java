/*
 * Starts a Spring annotation context the way the bootstrap's host would: host beans are registered
 * as singletons before the project's packages are scanned, and a failed refresh prints its most
 * specific cause and exits with status 1. It then calls the licence-checked methods of
 * GuardedService through the aspect proxy, before and after moving the lifecycle to TASKS. It
 * prints the licence file, the FIPS condition for ExampleFeature, the health check info found
 * through its direct action, the licence service's facts and the UI plugin descriptors in order.
 * The options choose the repositories to create and those with health check enabled.
 */
package examples;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.softwarementors.extjs.djn.config.annotations.DirectAction;
import com.telralix.nexus.bootstrap.entrypoint.license.LicenseEnvironment;
import com.telralix.nexus.bootstrap.license.LicenseModuleConfiguration;
import com.telralix.nexus.fips.conditions.FipsConditions;
import com.telralix.nexus.licensing.ext.RequiresLicenseCheck;
import com.telralix.nexus.licensing.ext.internal.RequiresLicenseCheckAspect;
import com.telralix.nexus.plugins.healthcheck.service.LicenseService;
import com.telralix.nexus.plugins.healthcheck.service.RepositoryHealthCheckConfigurationService;
import com.telralix.nexus.plugins.healthcheck.ui.AbstractHealthCheckInfoComponent;

import org.sonatype.licensing.feature.Feature;
import org.sonatype.licensing.feature.LicenseFeatureVerifier;
import org.sonatype.nexus.bootstrap.entrypoint.edition.NexusEditionSelector;
import org.sonatype.nexus.capability.Condition;
import org.sonatype.nexus.common.app.ManagedLifecycle;
import org.sonatype.nexus.common.app.ManagedLifecycleManager;
import org.sonatype.nexus.common.event.EventManager;
import org.sonatype.nexus.rapture.UiPluginDescriptorSupport;
import org.sonatype.nexus.repository.Format;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.manager.RepositoryManager;
import org.sonatype.nexus.repository.types.HostedType;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.core.NestedExceptionUtils;
import org.springframework.core.env.MapPropertySource;

/**
 * Plays the Spring host of the bootstrap: licence-checked calls, licence file, FIPS gate and condition, the
 * health-check screen's direct action, the licence facts and the UI plugin descriptors.
 *
 * Usage: BootstrapExample --repositories=a,b --healthcheck=a
 */
public class BootstrapExample
{
  public static void main(final String[] args) throws Exception {
    Map<String, String> options = new HashMap<>();
    for (String arg : args) {
      // "--repositories=a,b" becomes the key repositories with the value "a,b"; an option without
      // "=" gets ""; the limit of 2 keeps any further "=" in the value.
      String[] pair = arg.replaceFirst("^--", "").split("=", 2);
      options.put(pair[0], pair.length > 1 ? pair[1] : "");
    }

    AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext();
    // addFirst puts nexus.spring.only=true ahead of every other property source.
    ctx.getEnvironment().getPropertySources().addFirst(
        new MapPropertySource("host", Map.of("nexus.spring.only", "true")));

    ManagedLifecycleManager lifecycleManager = new ManagedLifecycleManager(List.of());
    RepositoryManager repositoryManager = new RepositoryManager();
    // An absent option splits to one empty string, which the check skips, so no repository is
    // created.
    for (String name : options.getOrDefault("repositories", "").split(",")) {
      if (!name.isEmpty()) {
        repositoryManager.add(new Repository(name, new Format("raw"), new HostedType(), new Configuration()));
      }
    }
    // These are registered before refresh so the scanned beans can have them injected.
    ctx.getBeanFactory().registerSingleton("nexusEditionSelector", new NexusEditionSelector());
    ctx.getBeanFactory().registerSingleton("managedLifecycleManager", lifecycleManager);
    ctx.getBeanFactory().registerSingleton("licenseFeatureVerifier", new LicenseFeatureVerifier());
    ctx.getBeanFactory().registerSingleton("eventManager", new EventManager(Runnable::run));
    ctx.getBeanFactory().registerSingleton("repositoryManager", repositoryManager);
    ctx.getBeanFactory().registerSingleton("hostUiDescriptor", new UiPluginDescriptorSupport("host-ui"));
    // HostConfiguration turns on the proxying that lets the licence aspect wrap GuardedService.
    ctx.register(HostConfiguration.class, ExampleFeature.class, GuardedService.class);
    ctx.scan("com.telralix.nexus.licensing.ext.internal", "com.telralix.nexus.bootstrap.entrypoint.license",
        "com.telralix.nexus.bootstrap.license", "com.telralix.nexus.fips", "com.telralix.nexus.plugins.healthcheck",
        "com.telralix.nexus.proximanova");
    try {
      // refresh creates and wires the beans, and any failure ends the run with its innermost
      // message.
      ctx.refresh();
    }
    catch (RuntimeException e) {
      System.out.println(NestedExceptionUtils.getMostSpecificCause(e).getMessage());
      System.exit(1);
    }

    System.out.println("edition " + ctx.getBean(NexusEditionSelector.class).getCurrent().getId()
        + ": licence aspect present=" + !ctx.getBeansOfType(RequiresLicenseCheckAspect.class).isEmpty()
        + ", licensing configuration present=" + !ctx.getBeansOfType(LicenseModuleConfiguration.class).isEmpty());

    // licence-checked calls
    GuardedService service = ctx.getBean(GuardedService.class);
    // Four unconditional checked calls show whether each one is allowed.
    for (int i = 0; i < 4; i++) {
      call("always", service::always);
    }
    for (int i = 0; i < 6; i++) {
      // Six calls to a method checked every N calls, with numberOfCalls set to 2, show how the
      // outcome varies across calls.
      call("everyThird", service::everyThird);
    }
    // The phase-restricted method is called once before and once after the move to TASKS, with the
    // current phase in each label.
    call("inTasks at " + lifecycleManager.getCurrentPhase(), service::inTasks);
    lifecycleManager.to(ManagedLifecycle.Phase.TASKS);
    call("inTasks at " + lifecycleManager.getCurrentPhase(), service::inTasks);

    File licenseFile = ctx.getBean(LicenseEnvironment.class).getLicenseFile();
    // A missing licence file prints none.
    System.out.println("licence file: " + (licenseFile != null ? licenseFile.getPath() : "none"));

    // FIPS condition
    Condition condition = ctx.getBean(FipsConditions.class).fipsIsNotEnabled(ctx.getBean(ExampleFeature.class));
    // The condition is bound before it is read and released afterwards.
    condition.bind();
    System.out.println("fips condition " + condition.isSatisfied() + " "
        + (condition.isSatisfied() ? condition.explainSatisfied() : condition.explainUnsatisfied()));
    condition.release();

    // health-check screen: the host's ExtDirect router
    RepositoryHealthCheckConfigurationService configuration = ctx.getBean(RepositoryHealthCheckConfigurationService.class);
    for (String name : options.getOrDefault("healthcheck", "").split(",")) {
      if (!name.isEmpty()) {
        configuration.setEnabled(name, true);
      }
    }
    // Maps every action name of every DirectAction bean to its bean; a name used twice keeps the
    // last bean seen.
    Map<String, Object> actions = new HashMap<>();
    ctx.getBeansWithAnnotation(DirectAction.class).forEach((beanName, bean) -> {
      for (String action : ctx.findAnnotationOnBean(beanName, DirectAction.class).action()) {
        actions.put(action, bean);
      }
    });
    // The bean registered for healthcheck_Info must be an AbstractHealthCheckInfoComponent, and
    // its read result is printed as JSON.
    Object answer = ((AbstractHealthCheckInfoComponent) actions.get("healthcheck_Info")).read();
    System.out.println("healthcheck_Info: " + new ObjectMapper().writeValueAsString(answer));
    LicenseService licenseService = ctx.getBean(LicenseService.class);
    System.out.println("insight URL " + licenseService.getDefaultInsightUrl()
        + ", licence id " + licenseService.getLicenseId()
        + ", detailedReport " + licenseService.isDetailedReportSupported()
        + ", searchAlertData " + licenseService.isSearchAlertDataSupported()
        + ", CLM " + licenseService.isCLM());

    // UI plugin descriptors in the host's order
    ctx.getBeanProvider(UiPluginDescriptorSupport.class).orderedStream().forEach(descriptor ->
        System.out.println("ui " + descriptor.getPluginId() + " style=" + descriptor.hasStyle()
            + " script=" + descriptor.hasScript()));
    ctx.close();
  }

  /**
   * Prints the result, or "refused" with the exception message, so a refused check does not end
   * the run.
   */
  private static void call(final String name, final Callable<String> call) {
    try {
      System.out.println(name + ": " + call.call());
    }
    catch (Exception e) {
      System.out.println(name + ": refused: " + e.getMessage());
    }
  }

  /**
   * proxyTargetClass makes Spring proxy beans by subclassing, which GuardedService needs since it
   * implements no interface.
   */
  @org.springframework.context.annotation.Configuration
  @EnableAspectJAutoProxy(proxyTargetClass = true)
  public static class HostConfiguration
  {
  }

  /**
   * The feature named example that the licence checks and the FIPS condition refer to.
   */
  public static class ExampleFeature
      implements Feature
  {
    @Override
    public String getName() {
      return "example";
    }
  }

  /**
   * Each method only returns "ran", and its annotation decides how the licence is checked before
   * the call.
   */
  public static class GuardedService
  {
    @RequiresLicenseCheck(features = ExampleFeature.class)
    public String always() {
      return "ran";
    }

    @RequiresLicenseCheck(frequency = RequiresLicenseCheck.Frequency.EVERY_N_CALLS, numberOfCalls = 2,
        features = ExampleFeature.class)
    public String everyThird() {
      return "ran";
    }

    @RequiresLicenseCheck(phases = ManagedLifecycle.Phase.TASKS, features = ExampleFeature.class)
    public String inTasks() {
      return "ran";
    }
  }
}
