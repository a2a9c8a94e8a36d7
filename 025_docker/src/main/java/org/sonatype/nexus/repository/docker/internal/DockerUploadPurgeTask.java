/*
 * A scheduled task that reads an age in hours from its configuration and passes it as a Duration
 * to UploadManager.purgeUploads.
 */
package org.sonatype.nexus.repository.docker.internal;

import com.google.common.base.Preconditions;

import java.time.Duration;

import javax.inject.Inject;
import javax.inject.Named;

import org.sonatype.nexus.scheduling.TaskSupport;

/**
 * Task to delete Docker blob uploads that are
 * incomplete and older than a given age in hours.
 */
@Named
public class DockerUploadPurgeTask
    extends TaskSupport
{

  public static final String AGE_FIELD_ID = "age";

  private final UploadManager uploadManager;

  @Inject
  public DockerUploadPurgeTask(final UploadManager uploadManager) {
    this.uploadManager = uploadManager;
  }

  @Override
  public Void execute() throws Exception {
    // A missing age yields the default of -1, which the check rejects with
    // IllegalArgumentException. Zero passes and becomes a zero-length Duration.
    int ageHours = getConfiguration().getInteger(AGE_FIELD_ID, -1);
    Preconditions.checkArgument(ageHours >= 0, "Age in hours cannot be negative, found: %s.", ageHours);
    uploadManager.purgeUploads(Duration.ofHours(ageHours));
    return null;
  }

  @Override
  public String getMessage() {
    return "Purge Incomplete Docker Uploads";
  }
}
