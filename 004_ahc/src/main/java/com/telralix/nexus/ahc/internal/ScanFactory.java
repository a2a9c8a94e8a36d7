/*
 * Builds a scan file of hashes for one application and reports which archive types the scanner
 * accepts. `scan` creates a temporary file with an `.xml.gz` suffix and opens a `ScanWriter` on
 * it. It writes the scan header and a configuration built from `defaults()` plus the per-request
 * label, password and packages. It then runs the client scanner, passes the application through
 * the file scanner, and writes the summary before closing. The scanner, writer factory and loader
 * fields are created once and shared by every call, while each call builds its own configuration.
 * `getSupportedArchiveTypes` computes its set from the same defaults and caches it.
 */
package com.telralix.nexus.ahc.internal;

import com.telralix.insight.scan.anon.Anonymizer;
import com.telralix.insight.scan.archive.SupportedArchiveTypes;
import com.telralix.insight.scan.client.ClientScanRequest;
import com.telralix.insight.scan.client.ClientScanner;
import com.telralix.insight.scan.config.ScanPropertiesLoader;
import com.telralix.insight.scan.file.FileScanRequest;
import com.telralix.insight.scan.file.FileScanner;
import com.telralix.insight.scan.file.ScanSession;
import com.telralix.insight.scan.hash.internal.DefaultDigester;
import com.telralix.insight.scan.hash.internal.JavaDigester;
import com.telralix.insight.scan.model.Scan;
import com.telralix.insight.scan.model.ScanConfiguration;
import com.telralix.insight.scan.model.io.ScanWriter;
import com.telralix.insight.scan.model.io.ScanWriterFactory;
import com.telralix.nexus.bootstrap.entrypoint.conditional.ConditionalOnEdition;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Collections;
import java.util.Properties;
import java.util.Set;

import org.sonatype.goodies.common.ComponentSupport;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Factory for hashing applications into scan files.
 */
@Component
@Scope("singleton")
@ConditionalOnEdition(community = true, pro = true)
public class ScanFactory extends ComponentSupport {

  /**
   * One loader instance serves every `defaults()` call, both to resolve aliases and to fill in
   * default values.
   */
  private final ScanPropertiesLoader scanPropertiesLoader = new ScanPropertiesLoader();

  private final ScanWriterFactory scanWriterFactory = new ScanWriterFactory();

  /**
   * Built once with a `DefaultDigester` over a `JavaDigester` and an `Anonymizer`, then reused for
   * every application passed to `scan`.
   */
  private final FileScanner fileScanner = new FileScanner(new DefaultDigester(new JavaDigester()), new Anonymizer());

  private final SupportedArchiveTypes supportedArchiveTypesBase = new SupportedArchiveTypes();

  private final ClientScanner clientScanner = new ClientScanner();

  /**
   * Null until the first `getSupportedArchiveTypes` call fills it; later calls return the cached
   * set.
   */
  private Set<String> supportedArchiveTypes;

  /**
   * Returns a new configuration on every call, so the `setProperty` calls made in `scan` never
   * reach another scan or the archive-type lookup.
   */
  private ScanConfiguration defaults() {
    final Properties properties = new Properties();

    properties.setProperty("fileIncludes", "");
    properties.setProperty("fileExcludes", "");
    properties.setProperty("hashJavaTypes", "true");
    properties.setProperty("ipAddresses", "false");
    scanPropertiesLoader.resolveAliases(properties);
    try {
      scanPropertiesLoader.loadDefaults(properties, null);
    }
    catch (IOException e) {
      // The checked `IOException` becomes an unchecked `IllegalStateException`, so inside `scan`
      // it is caught as a `RuntimeException`, which deletes the temporary file before rethrowing.
      throw new IllegalStateException("Could not load scan configuration defaults", e);
    }

    return new ScanConfiguration(properties);
  }

  /**
   * Produces a file of hashes for contents of given {@code applicationFile}.
   *
   * @param applicationFile      application file to hash
   * @param applicationFilename  application filename
   * @param reportLabel          report label
   * @param reportPassword       report password
   * @param proprietaryPackages  proprietary packages, joined with commas into the scan configuration
   * @return produced scan file
   * @throws IOException if application file could not be hashed or scan file could not be written
   */
  public File scan(final File applicationFile,
                   final String applicationFilename,
                   final String reportLabel,
                   final String reportPassword,
                   final Collection<String> proprietaryPackages) throws IOException
  {
    // Created before the try block so the catch block can still delete it; on success the caller
    // receives the file and owns it.
    final File scanFile = Files.createTempFile("ahc-scan-", ".xml.gz").toFile();
    log.debug("Hashing application {} to {}", applicationFile, scanFile);
    // With try-with-resources the writer is closed before the catch block runs, so the deletion
    // there acts on a closed file.
    try (ScanWriter scanWriter = scanWriterFactory.newWriter(scanFile)) {
      final Scan scan = new Scan();
      scan.getSummary().setStartTime();
      scanWriter.openScan(scan);

      // Called inside the try block, so a failure while loading defaults also removes the
      // temporary file.
      final ScanConfiguration configuration = defaults();

      configuration.setProperty("scanLabel", reportLabel);
      // The configuration receives the result of `MD5Crypt.apacheCrypt` rather than the password
      // as given.
      configuration.setProperty("security", MD5Crypt.apacheCrypt(reportPassword));
      // The packages are joined with commas, so ["a.b", "c.d"] becomes "a.b,c.d" and an empty
      // collection becomes an empty string; a null collection makes `String.join` throw, and that
      // exception takes the delete-and-rethrow path.
      configuration.setProperty("proprietaryPackages", String.join(",", proprietaryPackages));
      scan.setConfiguration(configuration);
      // The configuration is written before any scanning output reaches the file.
      scanWriter.writeConfiguration(scan.getConfiguration());

      clientScanner.scan(new ClientScanRequest(scan));

      // The session binds the `Scan` model to the already open writer, so the file scanner's
      // results land in the same file after the configuration.
      final FileScanRequest fileScanRequest = new FileScanRequest(new ScanSession(scan, scanWriter));
      fileScanRequest.addFile(applicationFile, applicationFilename, null);
      fileScanner.scan(fileScanRequest);

      // The end time is set and the summary written only after the file scan finishes, and
      // `closeScan` follows as the final write.
      scan.getSummary().setEndTime();
      scanWriter.writeSummary(scan.getSummary());
      scanWriter.closeScan();
    }
    catch (RuntimeException | IOException e) {
      // A failed delete is only logged, and the original exception is still rethrown afterwards.
      if (!scanFile.delete()) {
        log.warn(
            "Failed to delete temporary scan file for application {}: {}",
            applicationFilename,
            scanFile
        );
      }
      throw e;
    }
    log.debug("Hashed application {} to {}", applicationFile, scanFile);

    return scanFile;
  }

  /**
   * Returns set of supported archive types.
   */
  public Set<String> getSupportedArchiveTypes() {
    if (supportedArchiveTypes == null) {
      this.supportedArchiveTypes = supportedArchiveTypesBase.getSupportedArchiveTypes(defaults().getProperties());
    }
    // Each call returns a read-only view, so callers cannot change the cached set.
    return Collections.unmodifiableSet(supportedArchiveTypes);
  }
}
