// Stand-in for the IQ client library: the IQ server address, credentials and time limit of a client.
package com.telralix.insight.brain.client;

import java.net.URI;
import java.time.Duration;

public class HttpClientUtilsConfiguration
{
  private final URI serverUrl;

  private final String username;

  private final String password;

  private final Duration timeout;

  public HttpClientUtilsConfiguration(final URI serverUrl, final String username, final String password,
                                      final Duration timeout)
  {
    this.serverUrl = serverUrl;
    this.username = username;
    this.password = password;
    this.timeout = timeout;
  }

  public URI getServerUrl() {
    return serverUrl;
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }

  public Duration getTimeout() {
    return timeout;
  }
}
