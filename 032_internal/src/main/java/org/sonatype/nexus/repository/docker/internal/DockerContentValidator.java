/*
 * Picks a Content-Type for Docker repository content by routing on the path prefix of its name:
 * "v1/" and "v2/" paths get separate rules, and any other name, including a null one, is rejected
 * with InvalidContentException. Each probe opens a new stream from the supplier, and one request
 * may be read several times (gzip, JSON, then empty-diff checks), so the supplier must return a
 * stream from the start of the content on every get call. Content that no Docker-specific check
 * classifies is either passed to the injected default validator or rejected. JSON that fails to
 * parse is also copied under the application temporary directory.
 */
package org.sonatype.nexus.repository.docker.internal;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.io.ByteStreams;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.blobstore.file.FileOperations;
import org.sonatype.nexus.blobstore.file.SimpleFileOperations;
import org.sonatype.nexus.common.app.ApplicationDirectories;
import org.sonatype.nexus.mime.MimeRulesSource;
import org.sonatype.nexus.repository.InvalidContentException;
import org.sonatype.nexus.repository.storage.ContentValidator;
import org.sonatype.nexus.repository.storage.DefaultContentValidator;

@Named("docker")
@Singleton
public class DockerContentValidator
    extends ComponentSupport
    implements ContentValidator
{

  /**
   * Reference pattern for an empty layer: 1024 zero bytes, compared in isEmptyDiff against the
   * first 1024 bytes read from a blob.
   */
  private static final byte[] EMPTY_TAR_FILE = new byte[1024];

  static {
    Arrays.fill(EMPTY_TAR_FILE, (byte) 0x00);
  }

  private final DefaultContentValidator defaultContentValidator;

  private final ApplicationDirectories applicationDirectories;

  @Inject
  public DockerContentValidator(final DefaultContentValidator defaultContentValidator,
                                final ApplicationDirectories applicationDirectories)
  {
    this.defaultContentValidator = Preconditions.checkNotNull(defaultContentValidator);
    this.applicationDirectories = Preconditions.checkNotNull(applicationDirectories);
  }

  /**
   * Determines Content-Type.
   */
  @Nonnull
  @Override
  public String determineContentType(
      final boolean strictContentTypeValidation,
      final Supplier<InputStream> contentSupplier,
      @Nullable final MimeRulesSource mimeRulesSource,
      @Nullable final String name,
      @Nullable final String declaredContentType) throws IOException
  {
    log.debug("Determining content type for: {} with declaredContentType: {}", name, declaredContentType);

    // Only the prefix decides the branch; for example "v1/images/x/json" takes the v1 rules and
    // "v2/foo/manifests/latest" the v2 rules.
    if (name != null) {
      if (name.startsWith("v1/")) {
        return v1DetermineContentType(strictContentTypeValidation,
            contentSupplier,
            mimeRulesSource,
            name,
            declaredContentType);
      }
      else if (name.startsWith("v2/")) {
        return v2DetermineContentType(strictContentTypeValidation,
            contentSupplier,
            mimeRulesSource,
            name,
            declaredContentType);
      }
    }

    throw new InvalidContentException("Unknown Docker content with name " + name);
  }

  @Nonnull
  private String v1DetermineContentType(final boolean strictContentTypeValidation,
                                        final Supplier<InputStream> contentSupplier,
                                        @Nullable final MimeRulesSource mimeRulesSource,
                                        final String name,
                                        @Nullable final String declaredContentType) throws IOException
  {
    // With strict validation, a v1 path ending in "/json" must parse as JSON, and a parse failure
    // raises instead of falling through. Without strict validation such paths take the empty-diff
    // check and default detection like any other v1 content.
    if (strictContentTypeValidation && name != null && name.endsWith("/json")) {
      if (isValidJson(contentSupplier, name)) {
        return "application/json";
      }
      else {
        throw new InvalidContentException("Invalid JSON file: " + name);
      }
    }

    // An all-zero layer is labelled octet-stream here, before the default validator sees it.
    if (isEmptyDiff(contentSupplier, name)) {
      return "application/octet-stream";
    }

    return defaultContentValidator.determineContentType(
        strictContentTypeValidation,
        contentSupplier,
        mimeRulesSource,
        name,
        declaredContentType);
  }

  @Nonnull
  private String v2DetermineContentType(final boolean strictContentTypeValidation,
                                        final Supplier<InputStream> contentSupplier,
                                        @Nullable final MimeRulesSource mimeRulesSource,
                                        final String name,
                                        @Nullable final String declaredContentType) throws IOException
  {
    // Blobs are tried as a gzip or tar layer first, then as a JSON image config, then as an
    // all-zero layer. A blob matching none of these falls through to the generic JSON check below
    // and is rejected if that fails too.
    if (name.startsWith("v2/-/blobs/")) {
      if (isValidGzip(strictContentTypeValidation,
          contentSupplier,
          mimeRulesSource,
          name,
          declaredContentType)) {
        return "application/vnd.docker.image.rootfs.diff.tar.gzip";
      }
      if (isValidJson(contentSupplier, name)) {
        return "application/vnd.docker.container.image.v1+json";
      }
      if (isEmptyDiff(contentSupplier, name)) {
        return "application/octet-stream";
      }
    }
    else if (name.contains("/manifests/")) {
      // Manifests take their media type from the parsed manifest. A parse failure becomes
      // InvalidContentException, so an invalid manifest never reaches the generic JSON check.
      try {
        V2Manifest manifest = V2Manifest.readManifest(contentSupplier, name, declaredContentType);
        return manifest.getMediaType();
      }
      catch (V2Exception.ManifestInvalid e) {
        throw new InvalidContentException("Invalid manifest " + name, e);
      }
    }
    // Reached by v2 paths that are neither blobs nor manifests, and by blobs that no earlier check
    // matched.
    if (isValidJson(contentSupplier, name)) {
      return "application/json";
    }

    throw new InvalidContentException("Invalid docker content " + name);
  }

  /**
   * detects the presence of a subsection of an empty tar file (all nulls)
   */
  private boolean isEmptyDiff(final Supplier<InputStream> contentSupplier, final String name) throws IOException {
    // Worked cases: exactly 1024 zero bytes fills the probe, leaves nothing reported as available,
    // and equals the reference, giving true. 500 bytes makes readFully throw EOFException, giving
    // false.
    final byte[] probe = new byte[1024];

    try (InputStream content = contentSupplier.get()) {
      ByteStreams.readFully(content, probe);
      // Content longer than the probe is rejected only as far as available() reports remaining
      // bytes on this stream.
      if (content.available() > 0) {
        return false;
      }
      return Arrays.equals(EMPTY_TAR_FILE, probe);
    }
    catch (EOFException e) {
      // less than 1024 bytes, therefore not empty layer
      log.trace("Input is less than 1024 bytes, not an empty diff: {}", name, e);
    }
    return false;
  }

  /**
   * detects a valid .gz (or tar) file using the content type from the default validator
   */
  private boolean isValidGzip(final boolean strictContentTypeValidation,
                              final Supplier<InputStream> contentSupplier,
                              @Nullable final MimeRulesSource mimeRulesSource,
                              final String name,
                              @Nullable String declaredContentType) throws IOException
  {
    try {
      // Detection is delegated to the default validator with the caller's arguments. Only
      // "application/gzip" or "application/x-tar" counts as a match.
      String contentType = defaultContentValidator.determineContentType(strictContentTypeValidation,
          contentSupplier, mimeRulesSource, name, declaredContentType);

      log.trace("Checking for gzip, Content-Type for: {} detected as: {}", name, contentType);
      boolean isGzip = "application/gzip".equals(contentType);
      if (!isGzip) {
        // also accept tar, for older (1.8.x) clients on CentOS
        log.trace("Falling back to check for x-tar for older(1.8.x) clients on centos");
        isGzip = "application/x-tar".equals(contentType);
        log.trace("Detected as tar: {}", isGzip);
      }
      return isGzip;
    }
    catch (InvalidContentException e) {
      // the file isn't a gzip file
      log.trace("Input is not gzip: {}", name, e);
      // A rejection by the default validator means "not a layer" here, so the caller goes on to
      // the JSON and empty-diff checks.
      return false;
    }
  }

  /**
   * detects as valid .json file by reading from first character to last
   */
  private boolean isValidJson(final Supplier<InputStream> dataValue, final String name) throws IOException {
    try {
      // The whole stream must parse as a JSON object into a map. Only JsonProcessingException
      // yields false; other IOExceptions propagate to the caller.
      DockerFacetUtils.mapper.readValue(dataValue.get(), DockerFacetUtils.JSON_AS_MAP_TYPE_REF);
      return true;
    }
    catch (JsonProcessingException e) {
      // The millisecond suffix keeps repeated failures for one name apart. Because the name keeps
      // its slashes, "v2/-/blobs/x" lands at
      // ".../docker-content-validation-failures/v2/-/blobs/x-<millis>".
      final String fileName = name + "-" + System.currentTimeMillis();
      final Path path = Paths
          .get(applicationDirectories.getTemporaryDirectory().getAbsolutePath(), "docker-content-validation-failures",
              fileName);

      log.trace("Invalid JSON file: {}. Content will be written to disk for manual inspect at: {}", name, path, e);

      // A second stream is taken from the supplier to copy the raw content to that path. The copy
      // metrics are only logged, and the result stays false.
      FileOperations.StreamMetrics streamMetrics = new SimpleFileOperations().create(path, dataValue.get());
      log.trace("Metrics for invalid file: {} = {}", path, streamMetrics);
      return false;
    }
  }
}
