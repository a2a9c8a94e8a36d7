/*
 * Operations for chunked blob uploads in a repository. They start an upload, append chunks with an
 * optional byte range, finish one with a last chunk, cancel it, read its offset, and purge uploads
 * idle longer than a duration. Uploads are addressed by image name and uuid together, except
 * cancel, which takes the uuid alone.
 */
package org.sonatype.nexus.repository.docker;

import java.io.IOException;
import java.time.Duration;
import java.util.Optional;

import com.google.common.collect.Range;
import org.sonatype.nexus.repository.docker.internal.InvalidUploadRangeException;
import org.sonatype.nexus.repository.docker.internal.Upload;
import org.sonatype.nexus.repository.view.Payload;

/**
 * Chunked blob uploads of one hosted repository.
 */
public interface UploadManager
{
  Upload startUpload(String name) throws IOException;

  Range<Long> add(String name, String uuid, Optional<Range<Long>> range, Payload payload)
      throws IOException, InvalidUploadRangeException;

  Upload complete(String name, String uuid, Optional<Range<Long>> range, Payload payload)
      throws IOException, InvalidUploadRangeException;

  void cancel(String uuid);

  void purgeUploads(Duration olderThan);

  long offset(String name, String uuid);
}
