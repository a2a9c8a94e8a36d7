/*
 * Keeps one repository's uploads in progress in a synchronized list. Their files go in one
 * directory, created on first use at java.io.tmpdir/docker-uploads/<blob store name>/<random
 * uuid>. Every lookup goes by uuid, and add, complete and offset also require the image name the
 * upload was started with. purgeUploads drops uploads idle longer than the given duration. It then
 * deletes plain files in the directory whose name is not the uuid of a tracked upload.
 */
package org.sonatype.nexus.repository.docker.internal;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import com.google.common.collect.Range;
import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.common.io.DirectoryHelper;
import org.sonatype.nexus.repository.docker.UploadManager;
import org.sonatype.nexus.repository.view.Payload;

/**
 * Uploads of one repository, kept as files in a directory of their own under their blob store's
 * {@code <java.io.tmpdir>/docker-uploads/<blob store>}, so that a purge sweeps only this repository's files.
 */
public class UploadManagerImpl
    extends ComponentSupport
    implements UploadManager
{
  /**
   * Streams and removeIf over this list are wrapped in synchronized(uploads), because the
   * synchronized wrapper does not cover iteration.
   */
  private final List<Upload> uploads = Collections.synchronizedList(new ArrayList<>());

  private final Supplier<BlobStore> blobStoreSupplier;

  /**
   * Set lazily by uploadDirectory(); stays null until the first upload starts.
   */
  private File uploadDirectory;

  public UploadManagerImpl(final Supplier<BlobStore> blobStoreSupplier) {
    this.blobStoreSupplier = blobStoreSupplier;
  }

  /**
   * Synchronized so that concurrent first uploads create one directory. The random last segment
   * gives each manager instance its own folder inside the blob store's folder.
   */
  private synchronized File uploadDirectory() throws IOException {
    if (uploadDirectory == null) {
      File directory = new File(new File(new File(System.getProperty("java.io.tmpdir"), "docker-uploads"),
          blobStoreSupplier.get().getBlobStoreConfiguration().getName()), UUID.randomUUID().toString());
      // The field is assigned only after mkdir returns, so a failure leaves it null and the next
      // call tries again.
      DirectoryHelper.mkdir(directory.toPath());
      uploadDirectory = directory;
    }
    return uploadDirectory;
  }

  @Override
  public Upload startUpload(final String name) throws IOException {
    // Each upload gets a new random uuid and the shared directory.
    Upload upload = new Upload(name, UUID.randomUUID().toString(), uploadDirectory());
    uploads.add(upload);
    return upload;
  }

  @Override
  public Range<Long> add(final String name, final String uuid, final Optional<Range<Long>> range,
                         final Payload payload) throws IOException, InvalidUploadRangeException
  {
    return ensureGetUpload(name, uuid).addToFile(range, payload);
  }

  @Override
  public Upload complete(final String name, final String uuid, final Optional<Range<Long>> range,
                         final Payload payload) throws IOException, InvalidUploadRangeException
  {
    Upload upload = ensureGetUpload(name, uuid);
    upload.complete(range, payload);
    return upload;
  }

  @Override
  public long offset(final String name, final String uuid) {
    // One less than the progress, floored at zero: progress 10 gives offset 9, and progress 0
    // gives 0 rather than -1.
    return Math.max(0, ensureGetUpload(name, uuid).getUploadProgress() - 1);
  }

  @Override
  public void cancel(final String uuid) {
    // No name check here, unlike the other lookups.
    Upload upload = getUpload(uuid);
    if (upload == null) {
      throw new IllegalStateException("Missing upload with uuid: " + uuid);
    }
    // The cleanup result is ignored, and the upload leaves the list either way.
    upload.cleanup();
    uploads.remove(upload);
  }

  @Override
  public void purgeUploads(final Duration olderThan) {
    // Holding the list's lock keeps lookups from seeing it partway through removal.
    synchronized (uploads) {
      uploads.removeIf(upload -> {
        // Expired when last activity plus olderThan falls before now. With 24 hours, an upload
        // last active 25 hours ago goes, and one active 23 hours ago stays.
        if (upload.lastActiveInstant().plus(olderThan).isBefore(Instant.now())) {
          if (!upload.cleanup()) {
            log.warn("Unable to delete expired Docker upload: {}", upload);
          }
          // Removed from the list even when cleanup fails, after the warning.
          return true;
        }
        return false;
      });
    }
    // With no directory yet there is nothing to sweep. The sweep runs after expired uploads are
    // dropped, so files whose name matches an expired upload's uuid are deleted too.
    File[] files = uploadDirectory == null ? null : uploadDirectory.listFiles();
    if (files != null) {
      for (File file : files) {
        // Only plain files are considered; a file named by a tracked uuid is kept.
        if (file.isFile() && getUpload(file.getName()) == null && !file.delete()) {
          log.warn("Unable to delete orphaned Docker upload: {}", file.getAbsolutePath());
        }
      }
    }
  }

  /**
   * Throws IllegalStateException for an unknown uuid, or for one started under another name.
   */
  private Upload ensureGetUpload(final String name, final String uuid) {
    Upload upload = getUpload(uuid);
    if (upload == null) {
      throw new IllegalStateException("Missing upload with uuid: " + uuid);
    }
    if (!upload.getName().equals(name)) {
      throw new IllegalStateException(String.format("Upload with uuid: %s and name: %s requested with name: %s",
          uuid, upload.getName(), name));
    }
    return upload;
  }

  /**
   * Linear scan under the list's lock, returning the first upload with this uuid or null.
   */
  private Upload getUpload(final String uuid) {
    synchronized (uploads) {
      return uploads.stream().filter(upload -> upload.getUuid().equals(uuid)).findFirst().orElse(null);
    }
  }
}
