// Stand-in for the repository-manager core: decides the content type of stored content.
package org.sonatype.nexus.repository.storage;

import java.io.IOException;
import java.io.InputStream;

import com.google.common.base.Supplier;
import org.sonatype.nexus.mime.MimeRulesSource;

public interface ContentValidator
{
  String determineContentType(boolean strictContentTypeValidation,
                              Supplier<InputStream> contentSupplier,
                              MimeRulesSource mimeRulesSource,
                              String name,
                              String declaredContentType) throws IOException;
}
