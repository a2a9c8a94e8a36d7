/*
 * Prepares an Apache HttpClient context for talking to a registry. It registers schemes for
 * Bearer, Token and Basic, prefers them in that order, and stores fixed credentials scoped to the
 * remote host and port. When the remote challenges a request, the client picks a scheme. The token
 * schemes ask the subclass for a token, and bearer challenges pass along their realm, service and
 * scope parameters. Subclasses only implement the two retrieve methods.
 */
package org.sonatype.nexus.repository.docker.internal.auth;

import java.net.URI;
import java.util.Arrays;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.auth.AuthSchemeProvider;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.config.AuthSchemes;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.impl.auth.BasicSchemeFactory;
import org.apache.http.impl.auth.RFC2617Scheme;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.BasicHttpContext;

/**
 * HTTP context that answers the registry's {@code Bearer} and {@code Token} challenges with tokens the subclass
 * retrieves.
 */
public abstract class DockerAuthHttpClientContext
    extends BasicHttpContext
{
  public DockerAuthHttpClientContext(final URI remoteUrl) {
    // Scheme ids are registered in lower case. Each lookup of bearer or token creates a new
    // TokenScheme bound to the enclosing context.
    setAttribute(HttpClientContext.AUTHSCHEME_REGISTRY, RegistryBuilder.<AuthSchemeProvider>create()
        .register("bearer", context -> new TokenScheme("bearer"))
        .register("token", context -> new TokenScheme("token"))
        .register(AuthSchemes.BASIC.toLowerCase(), new BasicSchemeFactory())
        .build());
    setAttribute(HttpClientContext.REQUEST_CONFIG, RequestConfig.custom()
        .setTargetPreferredAuthSchemes(Arrays.asList("Bearer", "Token", AuthSchemes.BASIC))
        .build());
    int port = remoteUrl.getPort() != -1 ? remoteUrl.getPort() : "https".equals(remoteUrl.getScheme()) ? 443 : 80;
    BasicCredentialsProvider credentials = new BasicCredentialsProvider();
    // HttpClient tries a scheme only when the provider has credentials for the target scope. The
    // token schemes ignore these values and build their header from the retrieved token.
    credentials.setCredentials(new AuthScope(remoteUrl.getHost(), port),
        new UsernamePasswordCredentials("docker", "token"));
    setAttribute(HttpClientContext.CREDS_PROVIDER, credentials);
  }

  protected abstract String retrieveToken() throws AuthenticationException;

  protected abstract String retrieveBearerToken(String realm, String service, String scope)
      throws AuthenticationException;

  /**
   * The registry's token schemes: the challenge's parameters name where a token comes from.
   */
  private class TokenScheme
      extends RFC2617Scheme
  {
    /**
     * Holds "bearer" or "token" as registered, and authenticate branches on it.
     */
    private final String name;

    TokenScheme(final String name) {
      this.name = name;
    }

    @Override
    public String getSchemeName() {
      return name;
    }

    @Override
    public boolean isConnectionBased() {
      // Not connection based and always complete: each challenge is answered in a single step,
      // with no per-connection state.
      return false;
    }

    @Override
    public boolean isComplete() {
      return true;
    }

    @Override
    @Deprecated
    public Header authenticate(final Credentials credentials, final HttpRequest request)
        throws AuthenticationException
    {
      if ("bearer".equals(name)) {
        // The parameters come from the parsed challenge, and a parameter the challenge lacks is
        // passed on as null. An AuthenticationException from the subclass propagates to the
        // client.
        return new BasicHeader("Authorization",
            "Bearer " + retrieveBearerToken(getParameter("realm"), getParameter("service"), getParameter("scope")));
      }
      return new BasicHeader("Authorization", "Token " + retrieveToken());
    }
  }

}
