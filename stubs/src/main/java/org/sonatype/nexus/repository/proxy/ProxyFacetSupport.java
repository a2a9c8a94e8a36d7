// Stand-in for the repository-manager core: base of proxy facets (remote URL, cache controllers, the proxy flow).
package org.sonatype.nexus.repository.proxy;

import java.io.IOException;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.DateUtils;
import org.apache.http.util.EntityUtils;
import org.joda.time.DateTime;
import org.sonatype.nexus.common.collect.NestedAttributesMap;
import org.sonatype.nexus.repository.FacetSupport;
import org.sonatype.nexus.repository.cache.CacheController;
import org.sonatype.nexus.repository.cache.CacheInfo;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.httpclient.HttpClientFacet;
import org.sonatype.nexus.repository.storage.Asset;
import org.sonatype.nexus.repository.storage.StorageFacet;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.payloads.BytesPayload;
import org.sonatype.nexus.transaction.UnitOfWork;

public abstract class ProxyFacetSupport
    extends FacetSupport
{
  protected CacheControllerHolder cacheControllerHolder;

  private URI remoteUrl;

  protected abstract Content getCachedContent(Context context) throws IOException;

  protected abstract Content store(Context context, Content content) throws IOException;

  protected abstract void indicateVerified(Context context, Content content, CacheInfo cacheInfo) throws IOException;

  protected abstract String getUrl(Context context);

  protected CacheController getCacheController(final Context context) {
    return cacheControllerHolder.get(CacheControllerHolder.CONTENT);
  }

  @Override
  protected void doConfigure(final Configuration configuration) throws Exception {
    super.doConfigure(configuration);
    NestedAttributesMap proxy = configuration.attributes("proxy");
    String url = String.valueOf(proxy.get("remoteUrl"));
    remoteUrl = URI.create(url.endsWith("/") ? url : url + "/");
    cacheControllerHolder = new CacheControllerHolder(
        new CacheController(((Number) proxy.get("contentMaxAge", -1)).intValue()),
        new CacheController(((Number) proxy.get("metadataMaxAge", -1)).intValue()));
  }

  public URI getRemoteUrl() {
    return remoteUrl;
  }

  /**
   * The host's proxy flow, in one unit of work on the repository's storage: cached content that is not stale is
   * answered; else the remote is asked (conditionally when content is cached): 200 is stored and marked verified,
   * 304 marks the cached content verified, 404 gives null, any other status the cached content or an IOException.
   */
  public Content get(final Context context) throws IOException {
    UnitOfWork.begin(facet(StorageFacet.class).txSupplier());
    try {
      Content cached = getCachedContent(context);
      CacheController cacheController = getCacheController(context);
      if (cached != null && !cacheController.isStale(cached.getAttributes().get(CacheInfo.class))) {
        return cached;
      }
      HttpGet request = new HttpGet(getRemoteUrl().resolve(getUrl(context)));
      DateTime lastModified = cached == null ? null : cached.getAttributes().get(Content.CONTENT_LAST_MODIFIED,
          DateTime.class);
      if (lastModified != null) {
        request.addHeader("If-Modified-Since", DateUtils.formatDate(lastModified.toDate()));
      }
      HttpResponse response = execute(context, facet(HttpClientFacet.class).getHttpClient(), request);
      try {
        int status = response.getStatusLine().getStatusCode();
        if (status == HttpStatus.SC_OK) {
          Content stored = store(context, createContent(context, response));
          if (stored != null && stored.getAttributes().get(Asset.class) != null) {
            indicateVerified(context, stored, cacheController.current());
          }
          return stored;
        }
        if (status == HttpStatus.SC_NOT_MODIFIED && cached != null) {
          indicateVerified(context, cached, cacheController.current());
          return cached;
        }
        if (status == HttpStatus.SC_NOT_FOUND) {
          return null;
        }
        if (cached != null) {
          return cached;
        }
        throw new IOException("Unexpected response " + response.getStatusLine() + " from " + request.getURI());
      }
      finally {
        EntityUtils.consumeQuietly(response.getEntity());
      }
    }
    finally {
      UnitOfWork.end();
    }
  }

  protected HttpResponse execute(final Context context, final HttpClient client, final HttpRequestBase request)
      throws IOException
  {
    return client.execute(request);
  }

  protected Content createContent(final Context context, final HttpResponse response) {
    try {
      // This stub reads the whole remote body into memory before storing it, unlike the real
      // facet, which streams the HTTP entity into storage as a payload.
      byte[] bytes = response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
      Header contentType = response.getFirstHeader("Content-Type");
      Content content = new Content(new BytesPayload(bytes, contentType == null ? null : contentType.getValue()));
      content.getAttributes().set(CacheInfo.class, cacheControllerHolder.get(CacheControllerHolder.CONTENT).current());
      return content;
    }
    catch (IOException e) {
      throw new java.io.UncheckedIOException(e);
    }
  }
}
