/*
 * Moves the rubygems model from 1.2 to 1.3 by queuing two tasks instead of changing data directly.
 * It queries the config database for repositories whose recipe is rubygems-hosted or
 * rubygems-proxy and joins their names into one comma-separated string. That string goes to one
 * attribute-rebuild task and one sha256-generation task, both passed to the post-startup
 * scheduler. When no repository matches, nothing is scheduled.
 */
package org.sonatype.nexus.repository.rubygems.orient.upgrade;

import com.google.common.base.Preconditions;
import com.orientechnologies.orient.core.db.document.ODatabaseDocumentTx;
import com.orientechnologies.orient.core.record.impl.ODocument;
import com.orientechnologies.orient.core.sql.query.OSQLSynchQuery;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

import org.sonatype.nexus.common.text.Strings2;
import org.sonatype.nexus.common.upgrade.DependsOn;
import org.sonatype.nexus.common.upgrade.Upgrades;
import org.sonatype.nexus.orient.DatabaseInstance;
import org.sonatype.nexus.orient.DatabaseUpgradeSupport;
import org.sonatype.nexus.scheduling.PostStartupTaskScheduler;
import org.sonatype.nexus.scheduling.TaskConfiguration;
import org.sonatype.nexus.scheduling.TaskScheduler;

/**
 * Schedules gem attribute rebuilds and sha256 checksum generation for all rubygems hosted and proxy repositories.
 */
@Named
@Singleton
@Upgrades(model = "rubygems", from = "1.2", to = "1.3")
@DependsOn(model = "config", version = "1.6", checkpoint = true)
public class RubygemsHashAndAttributesUpgrade_1_3
    extends DatabaseUpgradeSupport
{
  /**
   * Only these two recipe names match, and a repository with any other recipe is left out.
   */
  private static final String SELECT_RUBY_REPOSITORIES = "select from repository where recipe_name in " +
      "['rubygems-hosted', 'rubygems-proxy']";

  private static final String P_REPOSITORY_NAME = "repository_name";

  /**
   * Obtained through a Provider and first resolved inside apply.
   */
  private final Provider<DatabaseInstance> configDatabaseInstance;

  private final PostStartupTaskScheduler scheduler;

  /**
   * Used only to create task configurations, while the post-startup scheduler does the queuing.
   */
  private final TaskScheduler taskScheduler;

  @Inject
  public RubygemsHashAndAttributesUpgrade_1_3(final PostStartupTaskScheduler scheduler,
                                              final TaskScheduler taskScheduler,
                                              @Named("config") final Provider<DatabaseInstance> configDatabaseInstance)
  {
    this.configDatabaseInstance = Preconditions.checkNotNull(configDatabaseInstance);
    this.scheduler = Preconditions.checkNotNull(scheduler);
    this.taskScheduler = Preconditions.checkNotNull(taskScheduler);
  }

  @Override
  public void apply() throws Exception {
    String rubyRepositoryNames;

    // Try-with-resources closes the connection before any task is scheduled.
    try (ODatabaseDocumentTx db = configDatabaseInstance.get().connect()) {
      // Example: repositories gems-a and gems-b join to "gems-a,gems-b".
      rubyRepositoryNames = db.<List<ODocument>>query(new OSQLSynchQuery<ODocument>(SELECT_RUBY_REPOSITORIES))
          .stream()
          .map(d -> d.<String>field(P_REPOSITORY_NAME))
          .collect(Collectors.joining(","));
    }
    log.debug("Found the following ruby repositories: {}", rubyRepositoryNames);

    // An empty query result joins to an empty string, which is blank, so the upgrade ends without
    // tasks.
    if (Strings2.isBlank(rubyRepositoryNames)) {
      return;
    }
    // Each task type receives the whole comma list, so this makes one task per type rather than
    // one per repository.
    scheduleAttributeUpdate(rubyRepositoryNames);
    scheduleSha256(rubyRepositoryNames);
  }

  private void scheduleAttributeUpdate(String repositoryName) {
    TaskConfiguration conf = createConfiguration("repository.ruby.rebuild.attributes", repositoryName);
    // With the list above, the task is named "Updating gem attributes for gems-a,gems-b".
    conf.setName("Updating gem attributes for " + repositoryName);
    scheduler.schedule(conf);
  }

  private void scheduleSha256(String repositoryName) {
    TaskConfiguration conf = createConfiguration("repository.rubygems.generate-sha256-checksums", repositoryName);
    conf.setName("Generating sha256 checksums for " + repositoryName);
    scheduler.schedule(conf);
  }

  /**
   * The list is stored under the repositoryName key on a new configuration of the given task type.
   */
  private TaskConfiguration createConfiguration(final String typeId, final String repositoryName) {
    TaskConfiguration configuration = taskScheduler.createTaskConfigurationInstance(typeId);
    configuration.setString("repositoryName", repositoryName);
    return configuration;
  }
}
