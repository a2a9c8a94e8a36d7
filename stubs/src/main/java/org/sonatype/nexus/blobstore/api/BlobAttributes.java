// Stand-in for the repository-manager core: the attributes of a stored blob, each header with '@' in front.
package org.sonatype.nexus.blobstore.api;

import java.util.Map;
import java.util.Properties;

public class BlobAttributes
{
  private final Properties properties = new Properties();

  public BlobAttributes(final Map<String, String> headers) {
    headers.forEach((key, value) -> {
      if (value != null) {
        properties.setProperty("@" + key, value);
      }
    });
  }

  public Properties getProperties() {
    return properties;
  }
}
