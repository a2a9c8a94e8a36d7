// Stand-in for the repository-manager core: detects a content type from the bytes, else from the name.
package org.sonatype.nexus.repository.storage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Supplier;
import org.sonatype.nexus.mime.MimeRulesSource;
import org.sonatype.nexus.repository.InvalidContentException;

public class DefaultContentValidator
    implements ContentValidator
{
  private static final ObjectMapper MAPPER = new ObjectMapper();

  @Override
  public String determineContentType(final boolean strictContentTypeValidation,
                                     final Supplier<InputStream> contentSupplier,
                                     final MimeRulesSource mimeRulesSource,
                                     final String name,
                                     final String declaredContentType) throws IOException
  {
    // The mime rules source is ignored in this stub, and only gzip, tar and JSON are told apart
    // from octet-stream, unlike the real validator, which detects types through the host's MIME
    // support and its rules.
    byte[] bytes;
    try (InputStream in = contentSupplier.get()) {
      bytes = in.readAllBytes();
    }
    String detected = detect(bytes, name);
    if (strictContentTypeValidation && declaredContentType != null && !fits(declaredContentType, detected)) {
      throw new InvalidContentException(
          "Detected content type [" + detected + "], but declared [" + declaredContentType + "] for " + name);
    }
    return detected;
  }

  private static String detect(final byte[] bytes, final String name) {
    if (bytes.length > 1 && (bytes[0] & 0xff) == 0x1f && (bytes[1] & 0xff) == 0x8b) {
      return "application/gzip";
    }
    if (bytes.length > 262 && "ustar".equals(new String(bytes, 257, 5, StandardCharsets.US_ASCII))) {
      return "application/x-tar";
    }
    String text = new String(bytes, StandardCharsets.UTF_8).trim();
    if (text.startsWith("{") || text.startsWith("[")) {
      try {
        MAPPER.readTree(text);
        return "application/json";
      }
      catch (IOException e) {
        // not JSON
      }
    }
    String lower = name == null ? "" : name.toLowerCase();
    if (lower.endsWith(".json")) {
      return "application/json";
    }
    if (lower.endsWith(".gz") || lower.endsWith(".tgz")) {
      return "application/gzip";
    }
    if (lower.endsWith(".tar")) {
      return "application/x-tar";
    }
    return "application/octet-stream";
  }

  private static boolean fits(final String declared, final String detected) {
    if (declared.equals(detected) || "application/octet-stream".equals(declared)) {
      return true;
    }
    switch (detected) {
      case "application/gzip":
        return declared.endsWith("tar.gzip") || declared.endsWith("+gzip");
      case "application/json":
        return declared.endsWith("+json");
      default:
        return false;
    }
  }
}
