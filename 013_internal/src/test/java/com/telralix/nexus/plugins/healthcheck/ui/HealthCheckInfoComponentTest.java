/*
 * Tests the health check info rows two ways. The first builds a Spring context by scanning the
 * health check package, with the edition selector and a repository manager holding raw hosted
 * repositories a and b registered beforehand. It enables a and reads the scanned
 * HealthCheckInfoComponent, which adds no alerts. The second subclasses the abstract component
 * directly so that includeAlerts returns true.
 */
package com.telralix.nexus.plugins.healthcheck.ui;

import com.telralix.nexus.plugins.healthcheck.oss.internal.ui.HealthCheckInfoComponent;
import com.telralix.nexus.plugins.healthcheck.service.HdsService;
import com.telralix.nexus.plugins.healthcheck.service.HealthCheckTaskManager;
import com.telralix.nexus.plugins.healthcheck.service.RepositoryHealthCheckConfigurationService;

import org.junit.jupiter.api.Test;
import org.sonatype.nexus.bootstrap.entrypoint.edition.NexusEditionSelector;
import org.sonatype.nexus.repository.Format;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.manager.RepositoryManager;
import org.sonatype.nexus.repository.types.HostedType;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static org.junit.jupiter.api.Assertions.assertEquals;

class HealthCheckInfoComponentTest
{
  @Test
  void communityScreenListsRepositoriesWithoutAlerts() {
    try (AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
      // These singletons are in place before refresh, so the scanned beans can be wired to them
      // when refresh creates them.
      ctx.getBeanFactory().registerSingleton("nexusEditionSelector", new NexusEditionSelector());
      ctx.getBeanFactory().registerSingleton("repositoryManager", repositories());
      ctx.scan("com.telralix.nexus.plugins.healthcheck");
      ctx.refresh();
      // Enabling happens after refresh, on the same singleton service the component reads, so the
      // change shows in read.
      ctx.getBean(RepositoryHealthCheckConfigurationService.class).setEnabled("a", true);

      assertEquals("[{repositoryName=a, enabled=true}, {repositoryName=b, enabled=false}]",
          ctx.getBean(HealthCheckInfoComponent.class).read().toString());
    }
  }

  @Test
  void alertsAreAddedWhenTheEditionIncludesThem() {
    RepositoryHealthCheckConfigurationService configuration = new RepositoryHealthCheckConfigurationService();
    AbstractHealthCheckInfoComponent component = new AbstractHealthCheckInfoComponent(configuration,
        new HdsService(), repositories(), new HealthCheckTaskManager())
        {
          @Override
          protected boolean includeAlerts() {
            return true;
          }
        };
    // Every row gets alerts=[] because HdsService returns an empty list, and both rows are off
    // since nothing was enabled here.
    assertEquals("[{repositoryName=a, enabled=false, alerts=[]}, {repositoryName=b, enabled=false, alerts=[]}]",
        component.read().toString());
  }

  private static RepositoryManager repositories() {
    RepositoryManager repositoryManager = new RepositoryManager();
    for (String name : new String[]{"a", "b"}) {
      repositoryManager.add(new Repository(name, new Format("raw"), new HostedType(), new Configuration()));
    }
    return repositoryManager;
  }
}
