/*
 * Serves a proxy repository for Docker registries: each request is answered from stored assets
 * when present, and otherwise fetched upstream and stored. The request's AssetKind attribute picks
 * three things: the asset name in getCachedContent, the write path in store, and the URL, headers
 * and error mapping in execute. Upstream calls run with an HTTP context that fetches index and
 * bearer tokens on demand, and the index token is kept in the request's attributes so later calls
 * in that request reuse it. Writes first copy the body into a temporary stream supplier, so the
 * transactional methods can read it more than once and be retried. The Config set by doConfigure
 * is read by execute and getIndexUri.
 */
package org.sonatype.nexus.repository.docker.internal;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.base.Charsets;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.base.Supplier;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.net.UrlEscapers;
import com.orientechnologies.common.concur.ONeedRetryException;
import com.orientechnologies.orient.core.storage.ORecordDuplicatedException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Named;
import javax.validation.constraints.NotNull;

import org.apache.http.Header;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.protocol.HttpContext;
import org.sonatype.nexus.common.collect.AttributesMap;
import org.sonatype.nexus.common.io.TempStreamSupplier;
import org.sonatype.nexus.repository.cache.CacheController;
import org.sonatype.nexus.repository.cache.CacheInfo;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.config.ConfigurationFacet;
import org.sonatype.nexus.repository.docker.internal.auth.DockerAuthHttpClientContext;
import org.sonatype.nexus.repository.docker.internal.auth.DockerTokenDecoder;
import org.sonatype.nexus.repository.httpclient.HttpClientFacet;
import org.sonatype.nexus.repository.proxy.ProxyFacetSupport;
import org.sonatype.nexus.repository.storage.Asset;
import org.sonatype.nexus.repository.storage.Bucket;
import org.sonatype.nexus.repository.storage.Component;
import org.sonatype.nexus.repository.storage.Query;
import org.sonatype.nexus.repository.storage.StorageTx;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Parameters;
import org.sonatype.nexus.repository.view.Payload;
import org.sonatype.nexus.repository.view.Status;
import org.sonatype.nexus.repository.view.matchers.token.TokenMatcher;
import org.sonatype.nexus.repository.view.payloads.StringPayload;
import org.sonatype.nexus.transaction.Transactional;
import org.sonatype.nexus.transaction.UnitOfWork;

/**
 * Docker proxy facet.
 */
@Named
public class DockerProxyFacetImpl
    extends ProxyFacetSupport
{
  /**
   * Header sent with value "true" to ask the index for a token, and read back to get it; the same
   * name is also the context attribute key that holds the token.
   */
  static final String X_DOCKER_TOKEN = "X-Docker-Token";

  /**
   * Name of the configuration section that is validated against Config and then read into it.
   */
  private static final String CONFIG_KEY = "dockerProxy";

  /**
   * Bound from the configuration section; decides where index requests, meaning images and search,
   * are sent.
   */
  private static class Config
  {
    public static enum IndexType
    {
      /**
       * REGISTRY sends index requests to the remote URL, HUB to a fixed hub address, and CUSTOM to
       * indexUrl.
       */
      REGISTRY, HUB, CUSTOM
    }

    @NotNull
    public IndexType indexType;

    /**
     * Only used when indexType is CUSTOM; doConfigure gives it a trailing slash so relative paths
     * resolve beneath it.
     */
    public URI indexUrl;

    /**
     * May be null; execute treats null the same as false when it sets the trust store attribute.
     */
    public Boolean useTrustStoreForIndexAccess;

    @Override
    public String toString() {
      return getClass().getSimpleName() +
          "{" +
          "indexType=" + indexType +
          ", indexUrl=" + indexUrl +
          ", useTrustStoreForIndexAccess=" + useTrustStoreForIndexAccess +
          '}';
    }
  }

  /**
   * Set by doConfigure and null before that, so execute and getIndexUri rely on configure having
   * run.
   */
  private Config config;

  @Override
  protected void doValidate(final Configuration configuration) throws Exception {
    super.doValidate(configuration);
    // Checks the section against Config, including the NotNull index type, before doConfigure
    // reads it.
    facet(ConfigurationFacet.class).validateSection(configuration, CONFIG_KEY, Config.class);
  }

  @Override
  protected void doConfigure(final Configuration configuration) throws Exception {
    super.doConfigure(configuration);
    config = facet(ConfigurationFacet.class).readSection(configuration, CONFIG_KEY, Config.class);
    if (config.indexUrl != null && !config.indexUrl.getPath().endsWith("/")) {
      config.indexUrl = config.indexUrl.resolve(config.indexUrl.getPath() + "/");
    }
    log.debug("Config: {}", config);
  }

  @Override
  protected Content getCachedContent(final Context context) throws IOException {
    // require throws if the handler chain did not set AssetKind on the request.
    AssetKind assetKind = context.getAttributes().require(AssetKind.class);
    switch (assetKind) {
      case IMAGES:
        // Each kind maps the matched path tokens to the same asset name that store writes for that
        // kind, so a read finds what an earlier fetch saved.
        return getAsset(DockerFacetUtils.v1imagesIndexName(V1Handlers.name(V2Handlers.matcherState(context))));
      case TAGS:
        return getAsset(DockerFacetUtils.v1tagsName(V1Handlers.name(V2Handlers.matcherState(context))));
      case TAG:
        return getAsset(DockerFacetUtils.v1tagName(V1Handlers.name(V2Handlers.matcherState(context)),
            V1Handlers.tag(V2Handlers.matcherState(context))));
      case LAYER_METADATA:
        return getAsset(DockerFacetUtils.v1layerMetadataName(V1Handlers.layerId(V2Handlers.matcherState(context))));
      case LAYER_CONTENT:
        return getAsset(DockerFacetUtils.v1layerContentName(V1Handlers.layerId(V2Handlers.matcherState(context))));
      case LAYER_ANCESTRY:
        return getAsset(DockerFacetUtils.v1layerAncestryName(V1Handlers.layerId(V2Handlers.matcherState(context))));
      case SEARCH:
        // Search results are never stored, so returning null here always sends search requests
        // upstream.
        return null;
      case MANIFEST:
        // Manifests need a lookup by tag or by digest and may be downgraded to the client's
        // schema, so they take a separate path.
        return getManifest(context);
      case BLOB:
        return getAsset(DockerFacetUtils.blobName(V2Handlers.requireDigest(V2Handlers.matcherState(context))));
      case TAG_LIST:
        return getAsset(DockerFacetUtils.tagListName(V2Handlers.requireName(V2Handlers.matcherState(context))));
      case CATALOG:
        return getAsset(DockerFacetUtils.catalogName());
      default:
        // Reached only for an AssetKind constant that has no case here.
        throw new IllegalStateException();
    }
  }

  @Override
  protected Content store(final Context context, final Content content) throws IOException {
    AssetKind assetKind = context.getAttributes().require(AssetKind.class);
    // Every stored asset records its kind under asset_kind; some branches below add layerId or
    // parent.
    Map<String, Object> baseAttributes = ImmutableMap.of("asset_kind", assetKind.name());

    switch (assetKind) {
      case IMAGES:
        return putAsset(
            DockerFacetUtils.v1imagesIndexName(V1Handlers.name(V2Handlers.matcherState(context))),
            content, baseAttributes);
      case TAGS:
        // Tag lists are stored both as one asset per tag and as the whole list; see putTags.
        return putTags(V1Handlers.name(V2Handlers.matcherState(context)), content);
      case TAG:
        return putTag(V1Handlers.name(V2Handlers.matcherState(context)),
            V1Handlers.tag(V2Handlers.matcherState(context)), content);
      case LAYER_METADATA:
        return putLayerMetadata(V1Handlers.layerId(V2Handlers.matcherState(context)), content);
      case LAYER_CONTENT:
        // Layer content keeps the layer id beside the kind in its format attributes.
        String layerId = V1Handlers.layerId(V2Handlers.matcherState(context));
        return putAsset(DockerFacetUtils.v1layerContentName(layerId), content,
            ImmutableMap.<String, Object>builder()
                .putAll(baseAttributes)
                .put("layerId", layerId)
                .build());
      case LAYER_ANCESTRY:
        // Besides storing the ancestry asset, this updates the tag components whose layerId
        // matches; see doPutAncestry.
        return putAncestry(V1Handlers.name(V2Handlers.matcherState(context)),
            V1Handlers.layerId(V2Handlers.matcherState(context)), content);
      case SEARCH:
        return content; // we don't store search requests
      case MANIFEST:
        return putManifest(context, content);
      case BLOB:
        // This check ensures that we fail if we try to write a corrupted asset name
        V2Handlers.requireName(V2Handlers.matcherState(context), false);
        return putAsset(DockerFacetUtils.blobName(V2Handlers.requireDigest(V2Handlers.matcherState(context))), content,
            baseAttributes);
      case TAG_LIST:
        return putAsset(DockerFacetUtils.tagListName(V2Handlers.requireName(V2Handlers.matcherState(context))), content,
            baseAttributes);
      case CATALOG:
        return putAsset(DockerFacetUtils.catalogName(), content, baseAttributes);
    }
    // Reached when no case returns, which happens only for a kind without a branch.
    throw new IllegalStateException();
  }

  @Override
  protected CacheController getCacheController(@Nonnull final Context context) {
    AssetKind assetKind = context.getAttributes().require(AssetKind.class);
    // The kind's cache type selects its controller; a kind with no registered controller fails
    // here with NullPointerException.
    return Preconditions.checkNotNull(cacheControllerHolder.get(assetKind.getCacheType()));
  }

  @Override
  protected void indicateVerified(final Context context, final Content content, final CacheInfo cacheInfo)
      throws IOException
  {
    // Only the stored asset's cache info is updated; the content itself is not rewritten.
    setCacheInfo(content, cacheInfo);
  }

  @Override
  protected String getUrl(final Context context) {
    // The request path starts with a slash, which is cut off at the end so the result is relative
    // and resolves under the remote or index URI.
    String url = context.getRequest().getPath();
    AssetKind assetKind = context.getAttributes().require(AssetKind.class);
    if (AssetKind.SEARCH == assetKind) {
      Parameters parameters = context.getRequest().getParameters();
      if (!parameters.isEmpty()) {
        // Keys and values are form-encoded and appended in iteration order. For example, path
        // "/p" with q=a and n=2 gives "p?q=a&n=2".
        url += "?" + Joiner.on("&").join(Iterables.transform(parameters, new Function<Map.Entry<String, String>, String>(){
          @Override
          @Nullable
          public String apply(Map.Entry<String, String> input) {
            return UrlEscapers.urlFormParameterEscaper().escape(input.getKey()) + "="
                + UrlEscapers.urlFormParameterEscaper().escape(input.getValue());
          }}));
      }
    }
    // Example: path "/v1/search" with no parameters gives "v1/search".
    return url.substring(1);
  }

  @Override
  protected HttpResponse execute(final Context context, final HttpClient httpClient, final HttpRequestBase httpRequest)
      throws IOException
  {
    // Built first so the main request and any token requests it triggers are bound to this
    // request's Context.
    HttpContext httpContext = prepareTokenAuthentication(context);

    AssetKind assetKind = context.getAttributes().require(AssetKind.class);
    if (AssetKind.IMAGES == assetKind) {
      // Images requests go to the index rather than the remote registry, and the header asks the
      // index for a token.
      httpRequest.setURI(getIndexUri().resolve(getUrl(context)));
      httpRequest.addHeader(X_DOCKER_TOKEN, Boolean.TRUE.toString());
      // The trust store attribute is only set when the index is separate from the registry.
      if (Config.IndexType.REGISTRY != config.indexType) {
        httpContext.setAttribute("nexus.httpclient.ssl.trustStore", Boolean.TRUE.equals(config.useTrustStoreForIndexAccess));
      }
    }
    else if (AssetKind.SEARCH == assetKind) {
      httpRequest.setURI(getIndexUri().resolve(getUrl(context)));
    }
    else if (AssetKind.MANIFEST == assetKind) {
      // Three Accept headers list the manifest formats this proxy takes, v2 first.
      httpRequest.addHeader(HttpHeaders.ACCEPT, "application/vnd.docker.distribution.manifest.v2+json");
      httpRequest.addHeader(HttpHeaders.ACCEPT, "application/vnd.docker.distribution.manifest.v1+prettyjws");
      httpRequest.addHeader(HttpHeaders.ACCEPT, "application/vnd.docker.distribution.manifest.v1+json");
    }

    // Runs with the token-aware context, so token retrieval happens through the callbacks defined
    // in prepareTokenAuthentication.
    HttpResponse httpResponse = httpClient.execute(httpRequest, httpContext);

    int statusCode = httpResponse.getStatusLine().getStatusCode();

    if (AssetKind.IMAGES == assetKind && statusCode == HttpStatus.SC_OK) {
      // Keep the index token for later requests
      setAttributeFromHeader(context, httpResponse, X_DOCKER_TOKEN);
    }

    // For 404 replace the error message and throw an exception
    if (statusCode == HttpStatus.SC_NOT_FOUND) {
      // Only V1 kinds are listed; a 404 for any other kind falls through to the V2 check below or
      // is returned.
      switch (assetKind) {
        case IMAGES:
          throw new V1Exception.ImagesNotFound();
        case TAGS:
          throw new V1Exception.RepositoryNotFound();
        case TAG:
          throw new V1Exception.TagNotFound();
        case LAYER_METADATA:
        case LAYER_CONTENT:
        case LAYER_ANCESTRY:
          throw new V1Exception.ImageNotFound();
      }
    }

    // For V2 kinds any status of 400 or above always throws. The first error in a parsed body is
    // used. An empty or non-JSON body, another JSON shape or an empty error list falls back to an
    // error derived from the status. Other IOExceptions propagate.
    if (AssetKind.Version.V2.equals(assetKind.getVersion()) && statusCode >= HttpStatus.SC_BAD_REQUEST) {
      if (httpResponse.getEntity() != null) {
        try {
          V2FailureResult result = DockerFacetUtils.mapper.readValue(
              httpResponse.getEntity().getContent(), V2FailureResult.class);
          if (result != null && !result.getErrors().isEmpty()) {
            throw new V2Exception(statusCode, result.getErrors().get(0));
          }
        }
        catch (JsonProcessingException e) {
          // A parse failure is logged, and the status-based error below is thrown instead.
          log.warn("Could not parse error response", e);
        }
      }
      // if unable to parse message make simple exception
      throw new V2Exception(statusCode, V2Error.mapFromStatus(Status.failure(statusCode)));
    }

    // Reached for statuses below 400, and for V1 errors other than 404; these are left to the base
    // class.
    return httpResponse;
  }

  @Override
  protected Content createContent(final Context context, final HttpResponse httpResponse) {
    // Copies the upstream digest header into the request attributes so later handling of this
    // request can read it.
    Content content = super.createContent(context, httpResponse);
    setAttributeFromHeader(context, httpResponse, V2Handlers.DOCKER_CONTENT_DIGEST);
    return content;
  }

  /**
   * Sets an attribute in the context to a value from a response header
   *
   * @param context      The context to store the attribute in
   * @param httpResponse The response containing the header
   * @param headerName   The name of the header to read
   */
  private void setAttributeFromHeader(final Context context,
                                      final HttpResponse httpResponse,
                                      final String headerName)
  {
    // Only the first header is used; when the header is missing, any earlier attribute value is
    // left as it was.
    Header header = httpResponse.getFirstHeader(headerName);
    if (header != null) {
      context.getAttributes().set(headerName, header.getValue());
    }
  }

  /**
   * The switch covers REGISTRY and HUB; CUSTOM falls through to indexUrl, which is null if none
   * was configured.
   */
  private URI getIndexUri() {
    switch (config.indexType) {
      case REGISTRY:
        return getRemoteUrl();
      case HUB:
        return getHubUri();
    }
    return config.indexUrl;
  }

  private URI getHubUri() {
    try {
      return new URI("https://index.docker.io/");
    }
    catch (URISyntaxException e) {
      // The checked exception is rethrown unchecked.
      throw Throwables.propagate(e);
    }
  }

  private String retrieveToken(Context context) throws AuthenticationException {
    // A token already stored in this request's attributes, by an earlier call or by execute after
    // an images response, is reused without a round trip.
    String token = context.getAttributes().get(X_DOCKER_TOKEN, String.class);
    if (token == null) {
      // Need to retrieve a token from the docker index
      HttpResponse httpResponse = null;
      URI indexUri = getIndexUri();
      try {
        TokenMatcher.State matcherState = V2Handlers.matcherState(context);
        HttpClient httpClient = getRepository().facet(HttpClientFacet.class).getHttpClient();
        // Asks the index for the images list of the matched name with the token header, the same
        // request execute sends for IMAGES.
        HttpGet httpGet = new HttpGet(indexUri.resolve(DockerFacetUtils.v1imagesIndexName(V1Handlers.name(matcherState))));
        httpGet.addHeader(X_DOCKER_TOKEN, "true");
        // executeOK throws for any status other than 200 and closes that response itself.
        httpResponse = executeOK(indexUri.toASCIIString(), httpClient, httpGet);
        if (httpResponse.getFirstHeader(X_DOCKER_TOKEN) == null) {
          throw new AuthenticationException(String.format("Could not retrieve token from %s. %s response header not set", indexUri,
              X_DOCKER_TOKEN));
        } else {
          token = httpResponse.getFirstHeader(X_DOCKER_TOKEN).getValue();
          // Stored so further token retrievals during this request skip the index call.
          context.getAttributes().set(X_DOCKER_TOKEN, token);
        }
      }
      catch (IOException e) {
        // IO failures become AuthenticationException carrying the original cause.
        throw new AuthenticationException(String.format("Could not retrieve token from %s", indexUri), e);
      }
      finally {
        // Releases the response on every path; the token value has already been copied out.
        HttpClientUtils.closeQuietly(httpResponse);
      }
    }
    return token;
  }

  /**
   * Unlike retrieveToken, nothing is cached, so each call makes one request.
   */
  private String retrieveBearerToken(final String realm, final String service, final String scope) throws AuthenticationException {
    HttpResponse httpResponse = null;
    try {
      HttpClient httpClient = getRepository().facet(HttpClientFacet.class).getHttpClient();
      log.trace("Retrieving bearer token for realm: {}, service: {}, scope: {}", realm, service, scope);
      HttpGet httpGet = new HttpGet(new StringBuilder(String.valueOf(realm))
          .append("?service=")
          .append(service)
          .append("&scope=")
          .append(scope).toString());
      httpResponse = executeOK(realm, httpClient, httpGet);
      @SuppressWarnings("unchecked")
      Map<String, String> tokenMap = DockerFacetUtils.mapper.readValue(httpResponse.getEntity().getContent(),
          DockerFacetUtils.V1_TAG_TYPE_REF);
      // Only the token entry of the JSON body is used; any other entries are ignored.
      String token = tokenMap.get("token");
      // A 200 response whose JSON has no token entry is treated as failed authentication.
      if (token == null) {
        throw new AuthenticationException(String.format("Could not retrieve bearer token from %s. Returned token is not set",
            realm));
      }
      if (log.isTraceEnabled()) {
        // The token is decoded for logging only when trace is enabled, so the work is skipped
        // otherwise.
        log.trace("Docker token is: {}", DockerTokenDecoder.dumpToken(token));
      }
      return token;
    }
    catch (IOException e) {
      throw new AuthenticationException(String.format("Could not retrieve bearer token from %s", realm), e);
    }
    finally {
      HttpClientUtils.closeQuietly(httpResponse);
    }
  }

  private HttpResponse executeOK(String from, HttpClient httpClient, HttpGet httpRequest) throws IOException, AuthenticationException {
    log.debug("Fetching: {}", httpRequest);

    // Sent without an HTTP context, unlike the main request in execute.
    HttpResponse httpResponse = httpClient.execute(httpRequest);
    log.debug("Response: {}", httpResponse);

    StatusLine statusLine = httpResponse.getStatusLine();
    log.debug("Status: {}", statusLine);
    if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
      // Closed before throwing because the caller never gets this response; on success the caller
      // must close it.
      HttpClientUtils.closeQuietly(httpResponse);
      throw new AuthenticationException(
          String.format("Could not retrieve token from %s. Status code: %s", from, statusLine.getStatusCode()));
    }
    return httpResponse;
  }

  /**
   * Creates an HTTP context that retrieves docker index and bearer tokens on demand.
   */
  private HttpContext prepareTokenAuthentication(Context context) throws IOException {
    // A new context per request ties the callbacks to this request's Context, so the cached index
    // token lives in that request's attributes.
    return new DockerAuthHttpClientContext(getRemoteUrl()) {
      @Override
      protected String retrieveToken() throws AuthenticationException {
        return DockerProxyFacetImpl.this.retrieveToken(context);
      }

      @Override
      protected String retrieveBearerToken(String realm, String service, String scope) throws AuthenticationException {
        return DockerProxyFacetImpl.this.retrieveBearerToken(realm, service, scope);
      }
    };
  }

  /**
   * Get the asset with the specified name, if it exists.
   *
   * @return the specified asset, or {@code null} if it does not exist.
   */
  @Nullable
  @Transactional(retryOn = IllegalStateException.class, swallow = ONeedRetryException.class)
  protected Content getAsset(final String name) {
    StorageTx tx = UnitOfWork.currentTx();

    Asset asset = DockerFacetUtils.findAsset(tx, tx.findBucket(getRepository()), name);
    if (asset == null) {
      return null;
    }
    // Saves only when markAsAccessed reports a change, so a read does not always cause a write.
    if (asset.markAsAccessed()) {
      tx.saveAsset(asset);
    }

    // The returned content reads from the asset's stored blob, not from the upstream response.
    return DockerFacetUtils.toContent(asset, tx.requireBlob(asset.requireBlobRef()));
  }

  private Content putAsset(final String name, final Content content, final Map<String, Object> attributes) throws IOException {
    // Copies the stream into a temporary supplier so doPutAsset can reopen it if the transaction
    // is retried; the try closes it once the write is done.
    try (TempStreamSupplier streamSupplier = new TempStreamSupplier(content.openInputStream())) {
      return doPutAsset(name, streamSupplier, content, attributes);
    }
  }

  @Transactional(retryOn = {ONeedRetryException.class, ORecordDuplicatedException.class})
  protected Content doPutAsset(final String name,
                               final Supplier<InputStream> blobContent,
                               final Payload payload,
                               final Map<String, Object> attributes)
      throws IOException
  {
    StorageTx tx = UnitOfWork.currentTx();
    Bucket bucket = tx.findBucket(getRepository());

    Asset asset = DockerFacetUtils.findAsset(tx, bucket, name);
    if (asset == null) {
      // New assets here are created without a component; in this class, only tag assets are
      // attached to one.
      asset = tx.createAsset(bucket, getRepository().getFormat());
      asset.name(name);
    }

    // Each given attribute overwrites a key of the same name and leaves the other format
    // attributes in place.
    if (attributes != null) {
      AttributesMap formatAttributes = asset.formatAttributes();
      for (Map.Entry<String, Object> attribute : attributes.entrySet()) {
        formatAttributes.set(attribute.getKey(), attribute.getValue());
      }
    }

    return DockerFacetUtils.saveAsset(tx, asset, blobContent, payload);
  }

  private Content putTags(final String name, Content content) throws IOException {
    try (TempStreamSupplier streamSupplier = new TempStreamSupplier(content.openInputStream())) {
      // Parses the whole list first; each entry maps a tag name to a layer id.
      Map<String, String> tags = DockerFacetUtils.readTags(streamSupplier);
      for (Map.Entry<String, String> entry : tags.entrySet()) {
        // Store each tag's layer id as a JSON string
        String layerIdJson = new StringBuilder().append('"').append(entry.getValue()).append('"').toString();
        // Each tag is saved in its own transaction, so a failure part way leaves the earlier tags
        // stored and skips the list asset.
        doPutTag(name, entry.getKey(), () -> new ByteArrayInputStream(layerIdJson.getBytes(Charsets.UTF_8)),
            new Content(new StringPayload(layerIdJson, Charsets.UTF_8, "application/json")));
      }
      // The full list is stored last from the same supplier, marked TAG_LIST even though the
      // request kind is TAGS.
      return doPutAsset(DockerFacetUtils.v1tagsName(name), streamSupplier, content,
          ImmutableMap.of("asset_kind", AssetKind.TAG_LIST.name()));
    }
  }

  private Content putTag(final String name, String tag, Content content) throws IOException {
    try (TempStreamSupplier streamSupplier = new TempStreamSupplier(content.openInputStream())) {
      return doPutTag(name, tag, streamSupplier, content);
    }
  }

  @Transactional(retryOn = {ONeedRetryException.class, ORecordDuplicatedException.class})
  protected Content doPutTag(final String name, final String tag, final Supplier<InputStream> tagContent, final Payload payload)
      throws IOException
  {
    StorageTx tx = UnitOfWork.currentTx();
    Bucket bucket = tx.findBucket(getRepository());

    String tagAssetName = DockerFacetUtils.v1tagName(name, tag);

    // The get-or-create lookup makes retries and repeated fetches reuse the same tag component.
    Component tagComponent = DockerFacetUtils.getOrCreateTagComponent(tx, bucket, getRepository(), name, tag);
    // The supplier is read here and again in saveAsset, so callers must pass one that can be
    // reopened.
    String layerId = DockerFacetUtils.readLayerId(tagContent);
    // Lets layer ancestry updates find the tag component by layer id
    tagComponent.formatAttributes().set("layerId", layerId);
    tx.saveComponent(tagComponent);
    Asset tagAsset = DockerFacetUtils.findAsset(tx, bucket, tagAssetName);
    if (tagAsset == null) {
      tagAsset = tx.createAsset(bucket, tagComponent);
      tagAsset.name(tagAssetName);
      tagAsset.formatAttributes().set("asset_kind", AssetKind.TAG.name());
    }
    // Set on existing assets as well, so a tag that moved points at its new layer.
    tagAsset.formatAttributes().set("layerId", layerId);
    return DockerFacetUtils.saveAsset(tx, tagAsset, tagContent, payload);
  }

  @Transactional(retryOn = ONeedRetryException.class)
  public void setCacheInfo(final Content content, final CacheInfo cacheInfo) throws IOException {
    StorageTx tx = UnitOfWork.currentTx();
    // Looks the asset up from the content; if it was never stored, the call logs and returns
    // without saving.
    Asset asset = Content.findAsset(tx, tx.findBucket(getRepository()), content);
    if (asset == null) {
      log.debug(
          "Attempting to set cache info for non-existent docker asset {}", content.getAttributes().require(Asset.class));
      return;
    }
    log.debug("Updating cacheInfo of {} to {}", asset, cacheInfo);
    CacheInfo.applyToAsset(asset, cacheInfo);
    tx.saveAsset(asset);
  }

  private Content putAncestry(final String name, String layerId, Content content) throws IOException {
    try (TempStreamSupplier streamSupplier = new TempStreamSupplier(content.openInputStream())) {
      // Parses the body as a list of layer ids before anything is written.
      List<String> ancestry = DockerFacetUtils.readAncestry(streamSupplier);
      // Tag components are updated first, in their own transaction, and the raw ancestry asset is
      // written after.
      doPutAncestry(name, layerId, ancestry);
      Map<String, Object> attributes = new HashMap<>();
      attributes.put("layerId", layerId);
      attributes.put("asset_kind", AssetKind.LAYER_ANCESTRY.name());
      return doPutAsset(DockerFacetUtils.v1layerAncestryName(layerId), streamSupplier, content, attributes);
    }
  }

  @Transactional(retryOn = {ONeedRetryException.class, ORecordDuplicatedException.class})
  protected void doPutAncestry(final String name, final String layerId, final List<String> ancestry)
      throws IOException
  {
    StorageTx tx = UnitOfWork.currentTx();
    String format = getRepository().getFormat().getValue();

    // Matches components by image name and by the layerId that doPutTag recorded, under the
    // format's attribute namespace; for a format value f the field is attributes.f.layerId.
    Iterable<Component> tagComponents = tx.findComponents(Query.builder()
        .where("name").eq(name).and("attributes." + format + "." + "layerId").eq(layerId).build(),
        Collections.singletonList(getRepository()));

    for (Component tagComponent : tagComponents) {
      AttributesMap formatAttributes = tagComponent.formatAttributes();
      List<String> currentAncestry = formatAttributes.get("layerAncestry", DockerAttributes.T_LAYER_ANCESTRY);
      // Saves only when the list differs, so an unchanged ancestry causes no write.
      if (currentAncestry == null || !currentAncestry.equals(ancestry)) {
        formatAttributes.set("layerAncestry", ancestry);
        tx.saveComponent(tagComponent);
      }
    }
  }

  private Content putLayerMetadata(final String layerId, Content content) throws IOException {
    try (TempStreamSupplier streamSupplier = new TempStreamSupplier(content.openInputStream())) {
      Map<String, Object> attributes = new HashMap<>();

      attributes.put("layerId", layerId);

      // Only the parent field of the layer JSON is kept as an attribute; it is null when the field
      // is absent.
      Map<String, Object> metadata = DockerFacetUtils.readLayerMetadata(streamSupplier);
      attributes.put("parent", metadata.get("parent"));
      attributes.put("asset_kind", AssetKind.LAYER_METADATA.name());

      return doPutAsset(DockerFacetUtils.v1layerMetadataName(layerId), streamSupplier, content, attributes);
    }
  }

  private Content getManifest(Context context) throws IOException {
    TokenMatcher.State state = V2Handlers.matcherState(context);
    String name = V2Handlers.requireName(state);
    String tag = V2Handlers.tag(state);
    // The client's preferred schema only matters for tag lookups; digest lookups return the stored
    // bytes unchanged.
    V2Manifest.SchemaVersion schemaVersion = V2Handlers.detectClientSchemaVersionPreference(context);
    if (null != tag) {
      return getManifestByTag(name, tag, schemaVersion);
    }
    else {
      return getManifestByDigest(name, V2Handlers.requireDigest(state));
    }
  }

  private Content getManifestByTag(String name,
                                   String tag,
                                   V2Manifest.SchemaVersion schemaVersion) throws IOException
  {
    Content content = getAsset(DockerFacetUtils.tagName(name, tag));
    if (content != null) {
      // May convert the stored manifest to the client's schema version before it is returned.
      return V2Manifest.mayDowngrade(content, name, tag, schemaVersion);
    }
    return null;
  }

  /**
   * Find a manifest by digest, falling back to a lookup by content digest.
   *
   * @param name   the image name
   * @param digest the manifest digest
   */
  @Nullable
  @Transactional(retryOn = IllegalStateException.class, swallow = ONeedRetryException.class)
  protected Content getManifestByDigest(final String name, final DockerDigest digest) {
    StorageTx tx = UnitOfWork.currentTx();
    // Tries the name built from the image name and digest first; failing that, any asset in the
    // repository with that content digest is used, whatever its image name.
    Content content = getAsset(DockerFacetUtils.manifestName(name, digest));
    if (content == null) {
      Asset manifestAsset = DockerFacetUtils.findAssetByContentDigest(tx, getRepository(), digest);
      if (manifestAsset != null) {
        content = getAsset(manifestAsset.name());
      }
    }
    return content;
  }

  private Content putManifest(Context context, Content content) throws IOException {
    String tag = V2Handlers.tag(V2Handlers.matcherState(context));
    // An empty tag also counts as absent here, whereas getManifest checks only for null.
    if (!Strings.isNullOrEmpty(tag)) {
      return putManifestByTag(V2Handlers.requireName(V2Handlers.matcherState(context)),
          tag, content);
    }
    else {
      return putManifestByDigest(V2Handlers.requireName(V2Handlers.matcherState(context)),
          V2Handlers.requireDigest(V2Handlers.matcherState(context)), content);
    }
  }

  private Content putManifestByTag(String name,
                                   String tag,
                                   Content content) throws IOException
  {
    try (TempStreamSupplier streamSupplier = new TempStreamSupplier(content.openInputStream())) {
      return doPutManifestByTag(name, tag, streamSupplier);
    }
  }

  @Transactional(retryOn = {ONeedRetryException.class, ORecordDuplicatedException.class})
  protected Content doPutManifestByTag(String name,
                                       String tag,
                                       Supplier<InputStream> manifestContent)
      throws IOException
  {
    StorageTx tx = UnitOfWork.currentTx();
    Bucket bucket = tx.findBucket(getRepository());

    // The digest is computed from the body, so the tag links to the manifest stored under its real
    // digest.
    DockerDigest digest = V2Manifest.manifestDigest(manifestContent);
    // Stores the manifest by digest in the same transaction; the digest check there cannot fail,
    // because both digests come from this body.
    doPutManifestByDigest(name, digest, manifestContent);

    Component tagComponent = DockerFacetUtils.getOrCreateTagComponent(tx, bucket, getRepository(), name, tag);
    // The tag asset records the digest and stores the same manifest bytes again with a JSON
    // content type.
    Asset tagAsset = DockerFacetUtils.getOrCreateTagAsset(tx, bucket, tagComponent, name, tag, digest);
    return DockerFacetUtils.saveAsset(tx, tagAsset, manifestContent, digest, "application/json",
        null);
  }

  private Content putManifestByDigest(String name, DockerDigest digest, Content content) throws IOException {
    try (TempStreamSupplier streamSupplier = new TempStreamSupplier(content.openInputStream())) {
      return doPutManifestByDigest(name, digest, streamSupplier);
    }
  }

  @Transactional(retryOn = {ONeedRetryException.class, ORecordDuplicatedException.class})
  protected Content doPutManifestByDigest(String name,
                                          DockerDigest digest,
                                          Supplier<InputStream> manifestContent)
      throws IOException
  {
    StorageTx tx = UnitOfWork.currentTx();
    Bucket bucket = tx.findBucket(getRepository());

    DockerDigest payloadDigest = V2Manifest.manifestDigest(manifestContent);
    // Rejects a body whose computed digest differs from the requested one, so nothing is stored
    // under a wrong digest.
    if (!payloadDigest.equals(digest)) {
      throw new V2Exception.DigestInvalid("digest mismatch");
    }

    // One asset per image name and digest; a repeated fetch finds and overwrites the existing one.
    Asset manifestAsset = DockerFacetUtils.getOrCreateManifestAsset(tx, bucket, getRepository().getFormat(), name,
        payloadDigest);
    return DockerFacetUtils.saveAsset(tx, manifestAsset, manifestContent, payloadDigest, "application/json",
        null);
  }
}
