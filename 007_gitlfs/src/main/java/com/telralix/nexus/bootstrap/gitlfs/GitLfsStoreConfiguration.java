/*
 * Registers a GitLfsStoresProvider as a bean-definition registry post-processor, and only when the
 * property nexus.spring.only equals "true".
 */
package com.telralix.nexus.bootstrap.gitlfs;

import org.sonatype.nexus.repository.gitlfs.datastore.store.GitLfsStoresProvider;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnProperty(name = "nexus.spring.only", havingValue = "true")
public class GitLfsStoreConfiguration
{
  /**
   * Static so Spring can create this post-processor before the configuration instance exists,
   * without instantiating the configuration class too early.
   */
  @Bean
  public static BeanDefinitionRegistryPostProcessor gitLfs2Stores() {
    return new GitLfsStoresProvider();
  }
}
