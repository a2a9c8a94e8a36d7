/*
 * Imports one Docker asset file into a hosted repository. It matches the file's
 * repository-relative path against a fixed sequence of path patterns and passes the file to the
 * matching import call on the repository's DockerHostedFacet. Each branch wraps the file in a
 * stream payload with a fixed content type. Blob paths, and manifest paths whose reference is a
 * digest, take that digest from the last path segment. The permission check runs before dispatch.
 * Generic component uploads are rejected, and the upload definition is built lazily on first
 * request.
 */
package org.sonatype.nexus.repository.docker;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.docker.internal.DockerDigest;
import org.sonatype.nexus.repository.docker.internal.DockerHostedFacet;
import org.sonatype.nexus.repository.docker.internal.UploadCompletion;
import org.sonatype.nexus.repository.rest.UploadDefinitionExtension;
import org.sonatype.nexus.repository.security.ContentPermissionChecker;
import org.sonatype.nexus.repository.security.VariableResolverAdapter;
import org.sonatype.nexus.repository.upload.ComponentUpload;
import org.sonatype.nexus.repository.upload.UploadDefinition;
import org.sonatype.nexus.repository.upload.UploadHandlerSupport;
import org.sonatype.nexus.repository.upload.UploadResponse;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.Payload;
import org.sonatype.nexus.repository.view.matchers.token.TokenParser;
import org.sonatype.nexus.repository.view.payloads.StreamPayload;

/**
 * Docker implementation of {@link UploadHandler}
 */
@Named("docker")
@Singleton
public class DockerUploadHandler
    extends UploadHandlerSupport
{
 // repo/v2/(name:.+)/manifests/(tag)
 // repo/v2/-/blobs/(digest)
 // repo/v1/images/(layerId)/json
 // repo/v1/images/(layerId)/layer
 // repo/v1/repositories/(name:.+)/tags/(tag)
 // repo/v1/repositories/(name:.+)/images


 private static final TokenParser v1ImageMetadataPathParser = new TokenParser("v1/images/{layerId}/json");

 private static final TokenParser v1ImageContentPathParser = new TokenParser("v1/images/{layerId}/layer");

 /**
  * The name token uses `.+`, so it can span slashes, for example `org/app` in
  * `v1/repositories/org/app/tags/1.0`.
  */
 private static final TokenParser v1TagPathParser = new TokenParser("v1/repositories/{name:.+}/tags/{tag}");

 private static final TokenParser v1ImagesIndexPathParser = new TokenParser("v1/repositories/{name:.+}/images");

 /**
  * Used only as the final fallback in handle, so its tag token may hold either a tag name or a
  * digest reference.
  */
 private static final TokenParser v2ManifestPathParser = new TokenParser("v2/{name:.+}/manifests/{tag}");

 private final ContentPermissionChecker contentPermissionChecker;

 private final VariableResolverAdapter variableResolverAdapter;

 /**
  * Filled on the first getDefinition call and reused after that.
  */
 private UploadDefinition definition;

 @Inject
 public DockerUploadHandler(
     final ContentPermissionChecker contentPermissionChecker,
     @Named("simple") final VariableResolverAdapter variableResolverAdapter,
     final Set<UploadDefinitionExtension> uploadDefinitionExtensions)
 {
   super(uploadDefinitionExtensions);
   this.contentPermissionChecker = contentPermissionChecker;
   this.variableResolverAdapter = variableResolverAdapter;
 }

 @Override
 public ContentPermissionChecker contentPermissionChecker() {
   return contentPermissionChecker;
 }

 @Override
 public VariableResolverAdapter getVariableResolverAdapter() {
   return variableResolverAdapter;
 }

 @Override
 public UploadResponse handle(
     final Repository repository,
     final ComponentUpload upload) throws IOException
 {
   // Only the file-and-path handle below supports imports; the ComponentUpload form always throws.
   throw new UnsupportedOperationException();
 }

 @Override
 public Content handle(final Repository repository, final File content, final String path) throws IOException {
   Preconditions.checkNotNull(repository);
   Preconditions.checkNotNull(content);
   Preconditions.checkNotNull(path);
   DockerHostedFacet dockerHostedFacet = repository.facet(DockerHostedFacet.class);
   // The permission check uses the raw path with no extra variables, and it runs before any branch
   // is chosen or any payload is opened.
   ensurePermitted(repository.getName(), "docker", path, Collections.emptyMap());
   Content result;
   // The order of these checks matters. The four v1 patterns are tried first, then the blob
   // prefix, and every other path falls through to the manifest branch. For example,
   // `v1/images/abc/json` goes to the metadata handler, and `v2/foo/manifests/1.0` reaches the
   // last branch.
   if (isV1LayerMetadata(path)) {
     result = handleV1LayerMetadata(dockerHostedFacet, path, content);
   }
   else if (isV1LayerContent(path)) {
     result = handleV1LayerContent(dockerHostedFacet, path, content);
   }
   else if (isV1ImagesIndex(path)) {
     result = handleV1ImagesIndex(dockerHostedFacet, path, content);
   }
   else if (isV1Tag(path)) {
     result = handleV1Tags(dockerHostedFacet, path, content);
   }
   else if (isV2Blob(path)) {
     result = handleV2Blob(dockerHostedFacet, path, content);
   }
   else {
     result = handleV2Manifest(dockerHostedFacet, path, content);
   }
   // A null result, such as from a path the manifest parser could not match, is logged and
   // returned unchanged to the caller.
   if (result == null) {
     log.info("can't determine asset type of {}, not importing", content);
   }
   return result;
 }

 private Content handleV1LayerMetadata(final DockerHostedFacet dockerHostedFacet,
                                       final String path,
                                       final File content)
     throws IOException
 {
   Map<String, String> parsedPath = v1ImageMetadataPathParser.parse(path);
   // The payload opens the file only when its stream is requested, and takes its size from the
   // file length. Try-with-resources closes the payload after the facet call returns.
   try (Payload payload = new StreamPayload(() -> new FileInputStream(content), content.length(),
       "application/json")) {
     return dockerHostedFacet.importV1LayerMetadata(parsedPath.get("layerId"), payload);
   }
 }

 private Content handleV1LayerContent(final DockerHostedFacet dockerHostedFacet,
                                      final String path,
                                      final File content)
     throws IOException
 {
   Map<String, String> parsedPath = v1ImageContentPathParser.parse(path);
   try (Payload payload = new StreamPayload(() -> new FileInputStream(content), content.length(),
       "application/octet-stream")) {
     return dockerHostedFacet.importV1LayerContent(parsedPath.get("layerId"), payload);
   }
 }

 private Content handleV1ImagesIndex(final DockerHostedFacet dockerHostedFacet,
                                     final String path,
                                     final File content)
     throws IOException
 {
   Map<String, String> parsedPath = v1ImagesIndexPathParser.parse(path);
   try (Payload payload = new StreamPayload(() -> new FileInputStream(content), content.length(),
       "application/json")) {
     String name = parsedPath.get("name");
     // A name with a single segment is moved under `library/`, so `busybox` becomes
     // `library/busybox`, while `org/app` is left as is.
     if (!name.contains("/")) {
       name = "library/" + name;
     }
     return dockerHostedFacet.importV1ImagesIndex(name, payload);
   }
 }

 private Content handleV1Tags(final DockerHostedFacet dockerHostedFacet,
                              final String path,
                              final File content) throws IOException
 {
   Map<String, String> parsedPath = v1TagPathParser.parse(path);
   try (Payload payload = new StreamPayload(() -> new FileInputStream(content), content.length(),
       "application/json")) {
     String name = parsedPath.get("name");
     if (!name.contains("/")) {
       // The same `library/` prefixing as the images index, so tags and indexes for a bare name
       // land under the same repository name.
       name = "library/" + name;
     }
     return dockerHostedFacet.importV1Tag(name, parsedPath.get("tag"), payload);
   }
 }

 private Content handleV2Blob(final DockerHostedFacet dockerHostedFacet, final String path, final File content)
     throws IOException
 {
   try (Payload payload = new StreamPayload(() -> new FileInputStream(content), content.length(),
       "application/vnd.docker.image.rootfs.diff.tar.gzip")) {
     // The blob upload is begun and completed under the repository name `-`, which matches the
     // `v2/-/blobs/` path layout. The payload is handed over in a single completion call, after
     // the target digest is taken from the path.
     String uploadUuid = dockerHostedFacet.beginBlobUpload("-");
     //get the destination layer's digest
     final DockerDigest digest = digestFromPath(path);
     UploadCompletion uploadCompletion = dockerHostedFacet.completeBlobUpload("-", uploadUuid,
         digest, Optional.empty(), payload);
     return uploadCompletion.getContent();
   }
 }

 private Content handleV2Manifest(final DockerHostedFacet dockerHostedFacet,
                                  final String path,
                                  final File content) throws IOException
 {
   Map<String, String> parsedPath = v2ManifestPathParser.parse(path);
   // The parser returns null when the path does not fit `v2/{name}/manifests/{tag}`, and that
   // yields a null result rather than an exception.
   if (parsedPath == null || !(parsedPath.containsKey("name") && parsedPath.containsKey("tag"))) {
     return null;
   }
   try (Payload payload = new StreamPayload(() -> new FileInputStream(content), content.length(),
       "application/vnd.docker.distribution.manifest.v2+json")) {
     String tag = parsedPath.get("tag");
     String name = parsedPath.get("name");
     // A reference containing `:` is treated as `algorithm:hex` and re-parsed from the last path
     // segment for a digest import. Anything else, such as `latest`, is imported as a tag.
     if (tag.contains(":")) {
       return dockerHostedFacet.importManifestByDigest(name, digestFromPath(path), payload);
     }
     else {
       return dockerHostedFacet.importManifestByTag(name, tag, payload);
     }
   }
 }

 private boolean isV1LayerMetadata(final String path) {

   // These predicates only test whether the parser matched; a non-null map means it did. Each
   // handler then parses the path again to read the tokens.
   Map<String, String> parsedPath = v1ImageMetadataPathParser.parse(path);
   if (parsedPath != null) {
     return true;
   }
   return false;
 }

 private boolean isV1LayerContent(final String path) {

   Map<String, String> parsedPath = v1ImageContentPathParser.parse(path);
   if (parsedPath != null) {
     return true;
   }
   return false;
 }

 private boolean isV1ImagesIndex(final String path) {

   Map<String, String> parsedPath = v1ImagesIndexPathParser.parse(path);
   if (parsedPath != null) {
     return true;
   }
   return false;
 }

 private boolean isV1Tag(final String path) {

   Map<String, String> parsedPath = v1TagPathParser.parse(path);
   if (parsedPath != null) {
     return true;
   }
   return false;
 }

 private boolean isV2Blob(final String path) {
   // The prefix test ignores what follows `blobs/`, so any path under this prefix is routed to the
   // blob import.
   return path.startsWith("v2/-/blobs/");
 }


 @VisibleForTesting
 DockerDigest digestFromPath(final String path) {
   // The digest text is everything after the last `/`, or the whole path when there is no slash.
   // For example, `v2/-/blobs/sha256:abc` yields `sha256:abc`, which DockerDigest.parse then
   // handles.
   int lastSeparator = path.lastIndexOf('/');
   String filename;
   if (lastSeparator == -1) {
     filename = path;
   }
   else {
     filename = path.substring(lastSeparator + 1);
   }
   return DockerDigest.parse(filename);
 }

 /**
  * @return the {@link UploadDefinition} describing the upload fields and assets expected from client
  */
 @Override
 public UploadDefinition getDefinition() {
   if (definition == null) {
     // The second argument is `false`, and this matches supportsUiUpload below returning false.
     definition = getDefinition("docker", false);
   }

   return definition;
 }

 @Override
 public boolean supportsUiUpload() {
   return false;
 }

 @Override
 public boolean supportsExportImport() {
   // Export and import are enabled even though UI upload is not; handle(Repository, File, String)
   // serves the import side.
   return true;
 }
}
