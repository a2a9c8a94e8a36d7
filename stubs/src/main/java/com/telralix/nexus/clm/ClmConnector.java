// Stand-in for the IQ server connector of the repository manager: where the IQ server is and how to sign in.
package com.telralix.nexus.clm;

import java.net.URI;
import java.time.Duration;

import com.telralix.insight.brain.client.HttpClientUtilsConfiguration;

public class ClmConnector
{
  private final URI serverUrl;

  private final String username;

  private final String password;

  public ClmConnector(final URI serverUrl, final String username, final String password) {
    this.serverUrl = serverUrl;
    this.username = username;
    this.password = password;
  }

  public HttpClientUtilsConfiguration getHttpClientUtilsConfiguration() {
    return new HttpClientUtilsConfiguration(serverUrl, username, password, Duration.ofSeconds(60));
  }
}
