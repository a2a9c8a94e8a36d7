/*
 * Runs application analyses asynchronously on a pool built at start and shut down at stop.
 * analyzeApplication queues runAnalysis, which turns the request's content into a file on disk and
 * scans it with the scan factory. It then passes the request and the scan output to the subclass's
 * submitter, whose return value becomes the Future's result. Input and scan files are deleted
 * afterwards.
 */
package com.telralix.nexus.ahc.internal;

import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.function.BiFunction;

import org.apache.commons.io.FileUtils;
import org.sonatype.nexus.common.stateguard.Guarded;
import org.sonatype.nexus.common.stateguard.StateGuardLifecycleSupport;

import static com.google.common.base.Preconditions.checkNotNull;
import static org.sonatype.nexus.common.stateguard.StateGuardLifecycleSupport.State.STARTED;

public abstract class ApplicationAnalyzer<T extends ApplicationAnalysisRequest, R>
    extends StateGuardLifecycleSupport
{
  protected final ScanFactory scanFactory;
  /**
   * Null until doStart runs and again after doStop; the STARTED guard keeps analyzeApplication
   * from reaching it in between.
   */
  protected ExecutorService executor;
  private final ExecutorServiceFactory executorServiceFactory;

  public ApplicationAnalyzer(
      final ScanFactory scanFactory,
      final ExecutorServiceFactory executorServiceFactory)
  {
    this.scanFactory = checkNotNull(scanFactory);
    this.executorServiceFactory = checkNotNull(executorServiceFactory);
  }

  @Override
  protected void doStart() throws Exception {
    executor = executorServiceFactory.newExecutorService();
  }

  @Override
  protected void doStop() throws Exception {
    executor.shutdownNow();
    executor = null;
  }

  @Guarded(by = STARTED)
  public Future<R> analyzeApplication(final T request) {
    try {
      return executor.submit(() -> runAnalysis(request));
    }
    catch (RejectedExecutionException ree) {
      // With the pool ExecutorServiceFactory builds, this happens once every worker is busy and
      // the bounded queue is full.
      throw new IllegalStateException("The maximum number of pending application analyses has been reached, please retry in a few minutes", ree);
    }
  }

  private File scan(final T request) throws IOException
  {
    File fileToScan = request.getApplicationFile();
    try {
      if (fileToScan == null) {
        // keeps only the last path segment of the file name and extracts the file extension
        String uploadedFilename = request.getApplicationFilename();
        uploadedFilename = uploadedFilename.substring(uploadedFilename.lastIndexOf('/') + 1);
        // Everything after the first dot is the extension: "lib/app.tar.gz" becomes "app.tar.gz"
        // with extension "tar.gz". A name with no slash or dot is used whole, so "app" gives the
        // suffix ".app".
        final String extension = uploadedFilename.substring(uploadedFilename.indexOf('.') + 1);

        fileToScan = Files.createTempFile("ahc-", "." + extension).toFile();

        try (InputStream input = request.getApplicationInputStreamSupplier().get();
             OutputStream out = Files.newOutputStream(fileToScan.toPath())) {
          ByteStreams.copy(input, out);
        }
      }

      // The label defaults to the file's name. For uploads that is the generated temp name, not
      // the uploaded one.
      return scanFactory.scan(
          fileToScan,
          fileToScan.getName(),
          Optional.ofNullable(request.getReportLabel()).orElseGet(fileToScan::getName),
          request.getReportPassword(),
          request.getProprietaryPackages());
    }
    finally {
      // Deletes the input file on success or failure, even when the request supplied it rather
      // than a temp copy being made. A failed delete is only logged.
      if (fileToScan != null) {
        try {
          FileUtils.forceDelete(fileToScan);
        }
        catch (IOException e) {
          log.warn("Failed to delete temporary file for application {}: {}",
              request.getApplicationFilename(),
              fileToScan);
        }
      }
    }
  }

  public R runAnalysis(final T request) {
    File scan = null;
    try {
      log.info("Preparing application {} for analysis", request.getApplicationFilename());

      scan = scan(request);
      R response = this.submitter().apply(request, scan);

      log.info("Submitted application {} for analysis", request.getApplicationFilename());

      return response;
    }
    catch (Exception e) {
      log.error("Failed to analyze application {}", request.getApplicationFilename(), e);
      // Only the message is carried into the rethrown exception; the full stack trace is in the
      // log line above.
      throw new RuntimeException(e.getMessage());
    }
    finally {
      // Removes the scan output once the submitter returns or fails. scan stays null if scanning
      // threw, so nothing is deleted then.
      if (scan != null && !scan.delete()) {
        log.warn("Failed to delete temporary scan file for application {}: {}",
          request.getApplicationFilename(),
          scan);
      }
    }
  }

  protected abstract BiFunction<T, File, R> submitter();
}
