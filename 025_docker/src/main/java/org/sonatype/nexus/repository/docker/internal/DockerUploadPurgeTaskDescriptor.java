/*
 * Describes DockerUploadPurgeTask for scheduling with a display name and one numeric form field.
 * The field's id is AGE_FIELD_ID, the same key execute reads, so the value entered here becomes
 * the purge age.
 */
package org.sonatype.nexus.repository.docker.internal;

import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.formfields.FormField;
import org.sonatype.nexus.formfields.NumberTextFormField;
import org.sonatype.nexus.scheduling.TaskDescriptorSupport;

/**
 * Descriptor for the Docker Upload purge task.
 */
@Named
@Singleton
public class DockerUploadPurgeTaskDescriptor
    extends TaskDescriptorSupport<DockerUploadPurgeTask>
{
  /**
   * Initial value shown in the form; when no age is configured, the task falls back to -1, not to
   * this value.
   */
  private static final Number DEFAULT_HOURS = 24;

  public DockerUploadPurgeTaskDescriptor() {
    super(DockerUploadPurgeTask.class, "Purge Incomplete Docker Uploads",
        new FormField[]{new NumberTextFormField(
            DockerUploadPurgeTask.AGE_FIELD_ID,
            "Age in hours",
            "Purge incomplete Docker uploads that are older than the specified age in hours.",
            true)
            .withInitialValue(DEFAULT_HOURS)});
  }
}
