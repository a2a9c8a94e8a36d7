// Stand-in for the repository-manager core: base of format upload/import handlers with the permission check.
package org.sonatype.nexus.repository.upload;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.shiro.authz.AuthorizationException;
import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.importtask.ImportFileConfiguration;
import org.sonatype.nexus.repository.rest.UploadDefinitionExtension;
import org.sonatype.nexus.repository.security.ContentPermissionChecker;
import org.sonatype.nexus.repository.security.VariableResolverAdapter;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.selector.VariableSource;

public abstract class UploadHandlerSupport
    extends ComponentSupport
{
  /**
   * The host hands in the upload definition extensions; nothing here reads them.
   */
  protected UploadHandlerSupport(final Set<UploadDefinitionExtension> uploadDefinitionExtensions) {
  }

  public abstract UploadResponse handle(Repository repository, ComponentUpload upload) throws IOException;

  public Content handle(final Repository repository, final File content, final String path) throws IOException {
    throw new UnsupportedOperationException("Import is not supported for " + repository.getFormat());
  }

  public Content handle(final ImportFileConfiguration configuration) throws IOException {
    return handle(configuration.getRepository(), configuration.getFile(), configuration.getPath());
  }

  public abstract UploadDefinition getDefinition();

  public abstract VariableResolverAdapter getVariableResolverAdapter();

  public abstract ContentPermissionChecker contentPermissionChecker();

  public boolean supportsUiUpload() {
    return true;
  }

  public boolean supportsExportImport() {
    return false;
  }

  protected UploadDefinition getDefinition(final String format, final boolean multipleUpload) {
    return new UploadDefinition(format, multipleUpload);
  }

  /**
   * The variables are built directly from the coordinates plus format and path, and
   * getVariableResolverAdapter is bypassed, whereas the core asks that adapter to build the
   * variable source from the coordinates.
   */
  protected void ensurePermitted(final String repositoryName,
                                 final String format,
                                 final String path,
                                 final Map<String, String> coordinates)
  {
    Map<String, String> variables = new LinkedHashMap<>(coordinates);
    variables.put("format", format);
    variables.put("path", path);
    if (!contentPermissionChecker().isPermitted(repositoryName, format, "add", new VariableSource(variables))) {
      throw new AuthorizationException("Not permitted to add " + path + " to repository " + repositoryName);
    }
  }
}
