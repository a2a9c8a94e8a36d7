package org.sonatype.nexus.repository.rubygems.internal;

import com.google.common.base.Supplier;
import com.google.common.io.ByteStreams;
import com.google.common.io.Closeables;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPOutputStream;

import javax.annotation.Nonnull;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.repository.view.payloads.StreamPayload;

/**
 * Copies the gzipped contents of the provided input stream to a temporary file in the system temporary directory,
 * and provides access to that temporary file
 */
class GZippedTempStreamSupplier
    extends ComponentSupport
    implements AutoCloseable, Supplier<InputStream>, StreamPayload.InputStreamSupplier
{

  /**
   * Created when the object is built, in the default temp directory. Field initialisers run before
   * the constructor body, so the file exists before the copy starts.
   */
  private final Path tempFile = Files.createTempFile("", "");

  public GZippedTempStreamSupplier(
      final InputStream inputStream) throws IOException
  {
    // Closing the GZIPOutputStream writes the gzip trailer. Without this close the file would not
    // be complete gzip data.
    try (OutputStream outputStream = new GZIPOutputStream(Files.newOutputStream(tempFile))) {
      ByteStreams.copy(inputStream, outputStream);
    }
    catch (Throwable e) {
      // The temp file is removed when the copy fails, as no caller can close this object.
      try {
        Files.deleteIfExists(tempFile);
      }
      catch (IOException suppressed) {
        e.addSuppressed(suppressed);
      }
      throw e;
    }
    finally {
      // The caller's stream is always closed, even when the copy fails.
      Closeables.closeQuietly(inputStream);
    }
  }

  @Override
  public void close() {
    try {
      // A failed delete is only logged, so close() never throws.
      Files.delete(tempFile);
    }
    catch (IOException e) {
      log.warn("Unable to delete temp file {}", tempFile, e);
    }
  }

  @Override
  @Nonnull
  public InputStream get() {
    try {
      // Opens a new stream on each call, so the same content can be read repeatedly. The bytes are
      // gzipped, and the caller must close each stream.
      return Files.newInputStream(tempFile);
    }
    catch (IOException e) {
      // Supplier.get cannot throw checked exceptions, so the IOException is wrapped.
      throw new RuntimeException(e);
    }
  }
}
