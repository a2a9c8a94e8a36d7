/*
 * Runs DockerUploadPurgeTask over a real upload directory. purge starts two uploads, writes 10
 * bytes into one of them, drops a stray file into docker-uploads, configures the task with the
 * given age and executes it. It returns how many entries are left in that directory.
 */
package org.sonatype.nexus.repository.docker.internal;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.sonatype.nexus.common.app.ApplicationDirectories;
import org.sonatype.nexus.repository.view.payloads.BytesPayload;
import org.sonatype.nexus.scheduling.TaskConfiguration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class DockerUploadPurgeTaskTest
{
  @TempDir
  Path temporary;

  /**
   * All calls within one test share one temporary directory, so each call starts from whatever the
   * previous call left behind; after age "0" the directory is empty.
   */
  private int purge(final String age) throws Exception {
    UploadManager uploadManager = new UploadManager(new ApplicationDirectories(temporary.toFile()));
    String uuid = uploadManager.startUpload("library/a").getUuid();
    uploadManager.add("library/a", uuid, Optional.empty(), new BytesPayload(new byte[10], null));
    uploadManager.startUpload("library/b");
    Files.write(temporary.resolve("docker-uploads").resolve("stray"), new byte[1]);
    DockerUploadPurgeTask task = new DockerUploadPurgeTask(uploadManager);
    TaskConfiguration configuration = new TaskConfiguration("docker.purge");
    // A null age leaves the field unset, so the default handling of a missing age is exercised.
    if (age != null) {
      configuration.setString(DockerUploadPurgeTask.AGE_FIELD_ID, age);
    }
    task.configure(configuration);
    task.execute();
    File[] left = temporary.resolve("docker-uploads").toFile().listFiles();
    return left.length;
  }

  @Test
  void purgesByAge() throws Exception {
    // An age of 0 is expected to empty the directory, and 24 to leave two entries. No age setting
    // at all must fail with IllegalArgumentException.
    assertEquals(0, purge("0"));
    assertEquals(2, purge("24"));
    assertThrows(IllegalArgumentException.class, () -> purge(null));
    // The descriptor's first form field starts at 24, the same value the second case passes.
    assertEquals(24, new DockerUploadPurgeTaskDescriptor().getFormFields().get(0).getInitialValue());
  }
}
