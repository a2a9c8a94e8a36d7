// Stand-in for the repository-manager core: the repository's outbound HTTP client.
package org.sonatype.nexus.repository.httpclient;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.sonatype.nexus.repository.FacetSupport;

public class HttpClientFacet
    extends FacetSupport
{
  private CloseableHttpClient httpClient;

  public synchronized HttpClient getHttpClient() {
    if (httpClient == null) {
      // Nexus builds this client from the repository's HTTP settings; this stub uses library
      // defaults.
      httpClient = HttpClients.createDefault();
    }
    return httpClient;
  }
}
