/*
 * Tracks in-progress blob uploads in memory and stores their bytes as files named by UUID under a
 * docker-uploads folder inside the temporary directory. startUpload registers an Upload. Then add,
 * complete, offset and cancel look it up by UUID; all except cancel check that the caller's name
 * matches before delegating to the Upload. purgeUploads drops uploads idle past a given age and
 * deletes stray files left in the folder. The shared list is synchronized, and every stream or
 * iterator over it holds the list's lock.
 */
package org.sonatype.nexus.repository.docker.internal;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Range;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.common.app.ApplicationDirectories;
import org.sonatype.nexus.common.io.DirectoryHelper;
import org.sonatype.nexus.repository.view.Payload;

@Singleton
@Named
public class UploadManager
  extends ComponentSupport
{
  private final List<Upload> uploads = Collections.synchronizedList(new ArrayList<>());

  private final File uploadDirectory;

  @Inject
  public UploadManager(final ApplicationDirectories applicationDirectories) {
    this.uploadDirectory =
        new File(Preconditions.checkNotNull(applicationDirectories).getTemporaryDirectory(), "docker-uploads");
    // A failure here is only logged. The Upload constructor later rejects a directory it cannot
    // write, so startUpload then fails with IllegalArgumentException.
    if (!uploadDirectory.exists()) {
      log.debug("Creating Docker upload directory: {}", uploadDirectory);
      try {
        DirectoryHelper.mkdir(uploadDirectory.toPath());
      }
      catch (IOException e) {
        log.warn("Unable to create Docker upload directory: {}", uploadDirectory.getAbsolutePath(), e);
      }
    }
  }

  public Upload startUpload(final String name) throws IOException {
    // A name already in use does not block a new upload; both are kept, each with its own random
    // UUID.
    if (getUploadByName(name) != null) {
      log.debug("Secondary upload started for {}", name);
    }
    Upload upload = new Upload(name, UUID.randomUUID().toString(), uploadDirectory);
    uploads.add(upload);
    return upload;
  }

  public Range<Long> add(final String name, final String uuid, final Optional<Range<Long>> range, final Payload payload) throws IOException, InvalidUploadRangeException {
    Upload upload = ensureGetUpload(uuid);
    if (! upload.getName().equals(name)) {
      throw new IllegalStateException(String.format("Attempting to add to upload with uuid: %s and name: %s with different name: %s",
          uuid, upload.getName(), name));
    }
    return upload.addToFile(range, payload);
  }

  public File complete(final String name, final String uuid, final Optional<Range<Long>> range, final Payload payload)
      throws IOException, InvalidUploadRangeException
  {
    Upload upload = ensureGetUpload(uuid);
    if (! upload.getName().equals(name)) {
      throw new IllegalStateException(String.format("Attempting to complete upload with uuid: %s and name: %s with different name: %s",
          uuid, upload.getName(), name));
    }
    return upload.complete(range, payload);
  }

  /**
   * Returns the offset of the last uploaded byte of the file.
   */
  public long offset(final String name, final String uuid) {
    Upload upload = ensureGetUpload(uuid);
    if (! upload.getName().equals(name)) {
      throw new IllegalStateException(String.format("Attempting to request upload status for uuid: %s and name: %s with different name: %s",
          uuid, upload.getName(), name));
    }
    // Progress is a byte count, so the last offset is one less, floored at zero: 150 bytes give
    // 149, and 0 bytes give 0.
    return Math.max(0, upload.getUploadProgress() - 1);
  }

  public void cancel(final String uuid) {
    Upload upload = ensureGetUpload(uuid);
    // The entry is removed from the list whether or not the file was deleted; an unknown UUID
    // throws IllegalStateException first.
    upload.cleanup();
    uploads.remove(upload);
  }

  @Nullable
  private Upload getUploadByName(final String name) {
    // Streaming a synchronized list is not atomic by itself, so the lock is held for the whole
    // scan.
    synchronized (uploads) {
      return uploads.stream()
          .filter(u -> u.getName().equals(name))
          .findFirst()
          .orElse(null);
    }
  }

  private Upload ensureGetUpload(final String uuid) {
    Upload upload = getUploadByUUID(uuid);
    if (upload == null) {
      throw new IllegalStateException("Missing upload with uuid: " + uuid);
    }
    return upload;
  }

  @Nullable
  private Upload getUploadByUUID(final String uuid) {
    synchronized (uploads) {
      return uploads.stream()
          .filter(u -> u.getUuid().equals(uuid))
          .findFirst()
          .orElse(null);
    }
  }

  /**
   * Delete any temporary Uploads that have not been active for the provided Duration.
   */
  public void purgeUploads(final Duration olderThan) {
    purgeExpiredUploads(olderThan);
    // Runs after the expiry pass, so files of just-expired uploads that failed to delete are tried
    // again as orphans.
    purgeOrphanedFiles();
  }

  private void purgeExpiredUploads(final Duration olderThan) {
    synchronized (uploads) {
      for (ListIterator<Upload> it=uploads.listIterator(); it.hasNext(); ) {
        Upload u = it.next();
        // Each entry is removed, then re-added through the iterator if still active, which puts it
        // back in its old place before the cursor so the next call continues with the following
        // upload. For example, an upload last active 10 minutes ago with olderThan of 5 minutes is
        // purged.
        it.remove();

        if (u.lastActiveInstant().plus(olderThan).isBefore(Instant.now())) {
          if (!u.cleanup()) {
            log.warn("Unable to delete expired Docker upload: {}", u);
          }
        }
        else {
          it.add(u);
        }
      }
    }
  }

  /**
   * Remove files in the upload directory that don't have an entry in the uploads list.
   */
  private void purgeOrphanedFiles() {
    final File[] files = uploadDirectory.listFiles();

    // listFiles returns null when the directory is missing or cannot be read.
    if (files == null) {
      return;
    }

    for (File f : files) {
      // Only regular files named by no tracked UUID are deleted; subdirectories are left alone.
      if (f.isFile() && getUploadByUUID(f.getName()) == null) {
        if (!f.delete()) {
          log.warn("Unable to delete orphaned Docker upload: {}", f.getAbsolutePath());
        }
      }
    }
  }

  @VisibleForTesting
  List<Upload> getUploads() {
    // A read-only view backed by the live list, not a copy.
    return Collections.unmodifiableList(uploads);
  }

  @VisibleForTesting
  File getUploadDirectory() {
    return uploadDirectory;
  }
}
