package org.sonatype.nexus.repository.docker.internal;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.common.collect.Range;
import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.time.Instant;
import java.util.Optional;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.repository.view.Payload;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Represents a single upload task into a temporary filesystem location.
 */
public class Upload
    extends ComponentSupport
{
  /**
   * Lifecycle of an upload: STARTED until the first append, IN_PROGRESS after it, and COMPLETE
   * once complete() has appended its payload. COMPLETE is never left.
   */
  enum State
  {
    STARTED,
    IN_PROGRESS,
    COMPLETE
  }

  private final String name;

  private final String uuid;

  private final File file;

  private final Instant started = Instant.now();

  /**
   * Byte size of the file after the last append. It is read back from disk, not summed from
   * payload sizes.
   */
  private long uploadProgress = 0;

  private State state = State.STARTED;

  /**
   * Stays null until the first append, so lastActiveInstant() falls back to the start time.
   */
  private Instant lastWritten;

  public Upload(final String name, final String uuid, final File uploadDirectory) throws IOException {
    checkArgument(!Strings.isNullOrEmpty(name));
    checkArgument(!Strings.isNullOrEmpty(uuid));
    this.name = name;
    this.uuid = uuid;
    checkNotNull(uploadDirectory);
    checkArgument(uploadDirectory.canWrite(), "Upload directory must already exist and be writable.");
    // The file is named by the uuid alone, which lets UploadManager match files on disk back to
    // uploads by file name.
    this.file = new File(uploadDirectory, uuid);
    // Returns false without error if the file already exists; appends then go after its existing
    // content.
    this.file.createNewFile();
  }

  /**
   * Adds {@link Payload} to underlying {@link File}, updating this {@link Upload}'s state and returns the uploaded
   * byte range
   */
  public Range<Long> addToFile(final Optional<Range<Long>> range, final Payload payload) throws IOException, InvalidUploadRangeException {
    checkNotNull(payload);
    // No bytes may be appended once the upload is complete and its file has been handed out.
    if (state.equals(State.COMPLETE)) {
      throw new IllegalStateException("Upload already complete!");
    }
    // The range is checked against the current file length before anything is written, so a
    // rejected range leaves the file untouched.
    maybeValidateRange(range, payload);

    // Offset where this payload's bytes will start. For example, it is 100 after a previous
    // 100-byte append.
    long firstByte = this.file.length();
    this.state = State.IN_PROGRESS;
    try (final InputStream inputStream = checkNotNull(payload.openInputStream());
         final OutputStream outputStream = Files.newOutputStream(this.file.toPath(), StandardOpenOption.APPEND)) {
      ByteStreams.copy(inputStream, outputStream);
    }

    this.uploadProgress = this.file.length();
    this.lastWritten = Instant.now();

    Duration duration = Duration.between(started, lastWritten);
    log.debug("Upload for: {} with uuid: {} added: {} bytes. Duration of upload so far: {}",
        name, uuid, uploadProgress - firstByte, duration);

    // The reported range starts one byte before the newly appended data
    if (firstByte > 0) firstByte -= 1;

    // Closed range of offsets. For example, a 50-byte append after 100 bytes yields 99-149, and an
    // empty upload yields 0-0.
    return Range.closed(firstByte, Math.max(firstByte, uploadProgress - 1));
  }

  /**
   * First delegates to {@link #addToFile(Optional, Payload)} then marks entity as complete and no longer writeable
   */
  public File complete(final Optional<Range<Long>> range, final Payload payload) throws IOException, InvalidUploadRangeException {
    // A repeated call on a completed upload appends nothing and returns the same file.
    if (this.state != State.COMPLETE) {
      addToFile(range, payload);
      this.state = State.COMPLETE;
    }

    Duration duration = Duration.between(started, lastWritten);
    log.debug("Upload for: {} with uuid: {} completed. {} bytes total. Duration of upload total: {}",
        name, uuid, uploadProgress, duration);

    return file;
  }

  /**
   * Invoked by the {@link UploadManager}, delete the temporary file from disk. This instance should not accept any
   * method calls after this one.
   * @return true if deleted, false if it did not
   */
  public boolean cleanup() {
    return file.delete();
  }

  public String getUuid() {
    return uuid;
  }

  public long getUploadProgress() {
    return this.uploadProgress;
  }

  /**
   * @return Instant for last active time of this {@link Upload} - if no activity then creation time of this {@link Upload}
   */
  public Instant lastActiveInstant() {
    return this.lastWritten != null ? lastWritten : started;
  }

  public String getName() {
    return name;
  }

  /**
   * Bytes received, kept after {@link #cleanup()} has deleted the file.
   */
  public long length() {
    return uploadProgress;
  }

  public InputStream getInputStream() throws IOException {
    return Files.newInputStream(file.toPath());
  }

  private void maybeValidateRange(final Optional<Range<Long>> requestedRange, final Payload payload) throws InvalidUploadRangeException {
    // The range is only checked when one was sent and the payload size is positive; otherwise any
    // append is accepted. For example, 100 bytes on disk and a 50-byte payload expect exactly
    // 100-149.
    if (requestedRange.isPresent() && payload.getSize() > 0) {
      long beginRange = file.length();
      Range<Long> expectedRange = Range.closed(beginRange, beginRange + payload.getSize() - 1);
      if (!expectedRange.equals(requestedRange.get())) {
        throw new InvalidUploadRangeException(String.format("Range out of bounds: %s. Expected Range: %s",
            formatRange(requestedRange.get()), formatRange(expectedRange)));
      }
    }
  }

  private static String formatRange(final Range<Long> range) {
    // Renders as "lower-upper", without Range's bracket notation.
    return range.lowerEndpoint() + "-" + range.upperEndpoint();
  }

  @VisibleForTesting
  File getFile() {
    return file;
  }

  @Override
  public String toString() {
    return "Upload{" +
        "name='" + name + '\'' +
        ", uuid='" + uuid + '\'' +
        ", file=" + file +
        ", started=" + started +
        ", uploadProgress=" + uploadProgress +
        ", state=" + state +
        ", lastWritten=" + lastWritten +
        '}';
  }
}
