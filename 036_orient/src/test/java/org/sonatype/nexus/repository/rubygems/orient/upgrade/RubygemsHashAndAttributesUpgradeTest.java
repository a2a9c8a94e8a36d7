/*
 * Checks two Orient upgrade steps for rubygems. The 1.2 step is only required to apply without
 * throwing and to carry its Upgrades annotation. For 1.3, the helper seeds an Orient database with
 * repository records and runs the upgrade against a post-startup scheduler. It returns what the
 * upgrade queued: two tasks naming the rubygems repositories, or nothing when there are none.
 */
package org.sonatype.nexus.repository.rubygems.orient.upgrade;

import java.util.List;
import java.util.stream.Collectors;

import com.orientechnologies.orient.core.db.document.ODatabaseDocumentTx;
import com.orientechnologies.orient.core.record.impl.ODocument;
import org.junit.jupiter.api.Test;
import org.sonatype.nexus.common.upgrade.Upgrades;
import org.sonatype.nexus.orient.DatabaseInstance;
import org.sonatype.nexus.scheduling.PostStartupTaskScheduler;
import org.sonatype.nexus.scheduling.TaskConfiguration;
import org.sonatype.nexus.scheduling.TaskDescriptorSupport;
import org.sonatype.nexus.scheduling.TaskScheduler;
import org.sonatype.nexus.scheduling.TaskSupport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RubygemsHashAndAttributesUpgradeTest
{
  @Test
  void upgrade12IsTheStepFrom11() throws Exception {
    new RubygemsHashAndAttributesUpgrade_1_2().apply();

    Upgrades upgrades = RubygemsHashAndAttributesUpgrade_1_2.class.getAnnotation(Upgrades.class);
    // Joining model, from and to with spaces gives 'rubygems 1.1 1.2'.
    assertEquals("rubygems 1.1 1.2", upgrades.model() + " " + upgrades.from() + " " + upgrades.to());
  }

  @Test
  void upgrade13SchedulesBothTasksForTheRubygemsRepositories() throws Exception {
    // Arguments come in recipe and name pairs: two rubygems repositories and one maven2
    // repository.
    List<TaskConfiguration> pending = upgrade("upgrade-test", "rubygems-hosted", "gems", "rubygems-proxy",
        "gems-proxy", "maven2-hosted", "m2");

    assertEquals("repository.ruby.rebuild.attributes repository.rubygems.generate-sha256-checksums",
        pending.stream().map(TaskConfiguration::getTypeId).collect(Collectors.joining(" ")));
    // Both task names end in the rubygems repository names joined by a comma; the maven2
    // repository is left out.
    assertEquals("Updating gem attributes for gems,gems-proxy", pending.get(0).getName());
    assertEquals("Generating sha256 checksums for gems,gems-proxy", pending.get(1).getName());
    for (TaskConfiguration configuration : pending) {
      String names = configuration.getString("repositoryName");
      assertTrue(names.contains("gems") && names.contains("gems-proxy") && !names.contains("m2"), names);
    }
  }

  @Test
  void upgrade13SchedulesNothingWithoutRubygemsRepositories() throws Exception {
    assertTrue(upgrade("upgrade-none", "maven2-hosted", "m2").isEmpty());
  }

  @SuppressWarnings("deprecation")
  private static List<TaskConfiguration> upgrade(final String database, final String... recipeAndName)
      throws Exception
  {
    DatabaseInstance config = new DatabaseInstance(database);
    try (ODatabaseDocumentTx db = config.connect()) {
      db.getMetadata().getSchema().createClass("repository");
      // Steps by two over recipe and name pairs; an odd count would throw
      // ArrayIndexOutOfBoundsException when looking up the last name.
      for (int i = 0; i < recipeAndName.length; i += 2) {
        db.save(new ODocument("repository").field("recipe_name", recipeAndName[i])
            .field("repository_name", recipeAndName[i + 1]));
      }
    }
    // the host's task catalogue names the two types; their tasks are not part of the project and never run here
    TaskScheduler taskScheduler = new TaskScheduler(List.of(descriptor("repository.ruby.rebuild.attributes"),
        descriptor("repository.rubygems.generate-sha256-checksums")), type -> null);
    // The pending list collects what the upgrade schedules, so the tests read the queued
    // configurations directly.
    PostStartupTaskScheduler scheduler = new PostStartupTaskScheduler();
    // The supplier hands the upgrade the database seeded above.
    new RubygemsHashAndAttributesUpgrade_1_3(scheduler, taskScheduler, () -> config).apply();
    return scheduler.pending();
  }

  private static TaskDescriptorSupport<TaskSupport> descriptor(final String typeId) {
    // Uses the type id as both id and name; the empty braces make an anonymous subclass.
    return new TaskDescriptorSupport<TaskSupport>(typeId, TaskSupport.class, typeId, false, false) { };
  }
}
