/*
 * Wraps the default content validator for Docker. It appends a .json suffix to content names so
 * that MIME detection treats them as JSON. Names ending in /layer or starting with the V2 blobs
 * prefix pass through unchanged. All detection is then delegated to the default validator.
 */
package org.sonatype.nexus.repository.docker.internal;

import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;

import java.io.IOException;
import java.io.InputStream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.mime.MimeRulesSource;
import org.sonatype.nexus.repository.storage.ContentValidator;
import org.sonatype.nexus.repository.storage.DefaultContentValidator;

@Named("docker")
@Singleton
public class DockerContentValidator
  extends ComponentSupport
  implements ContentValidator
{
  private final DefaultContentValidator defaultContentValidator;

  @Inject
  public DockerContentValidator(final DefaultContentValidator defaultContentValidator) {
    // A missing delegate fails at construction, not on the first content-type request.
    this.defaultContentValidator = Preconditions.checkNotNull(defaultContentValidator);
  }

  @Nonnull
  @Override
  public String determineContentType(final boolean strictContentTypeValidation,
                                    final Supplier<InputStream> contentSupplier,
                                    @Nullable final MimeRulesSource mimeRulesSource,
                                    @Nullable String contentName,
                                    @Nullable final String declaredContentType)
      throws IOException
  {
    // anything other than layers and blobs is treated as JSON metadata
    if (contentName != null && !contentName.endsWith("/layer") && !contentName.startsWith(DockerV2Routes.V2_BLOBS)) {
      // For example, tags/latest becomes tags/latest.json, while abc/layer stays as is. A null
      // name skips this step and is forwarded as null.
      contentName = contentName + ".json";
    }
    // Only the name may differ. Every other argument is forwarded untouched.
    return defaultContentValidator
        .determineContentType(strictContentTypeValidation, contentSupplier, mimeRulesSource, contentName,
            declaredContentType);
  }
}
