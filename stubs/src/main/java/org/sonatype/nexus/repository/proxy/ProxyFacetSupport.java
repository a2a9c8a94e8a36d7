// Stand-in for the repository-manager core: base of proxy facets (remote URL and cache controllers).
package org.sonatype.nexus.repository.proxy;

import java.io.IOException;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;
import org.sonatype.nexus.common.collect.NestedAttributesMap;
import org.sonatype.nexus.repository.FacetSupport;
import org.sonatype.nexus.repository.cache.CacheController;
import org.sonatype.nexus.repository.cache.CacheInfo;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.payloads.BytesPayload;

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

  protected HttpResponse execute(final Context context, final HttpClient client, final HttpRequestBase request)
      throws IOException
  {
    return client.execute(request);
  }

  protected Content createContent(final Context context, final HttpResponse response) {
    try {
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
