// Stand-in for the scanner library: records Java version, OS name and (when allowed) the IP address.
package com.telralix.insight.scan.client;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;

public class ClientScanner
{
  public void scan(final ClientScanRequest request) {
    Map<String, String> client = request.getScan().getClient();
    client.put("javaVersion", System.getProperty("java.version"));
    client.put("osName", System.getProperty("os.name"));
    if ("true".equals(request.getScan().getConfiguration().getProperties().getProperty("ipAddresses"))) {
      try {
        client.put("ipAddress", InetAddress.getLocalHost().getHostAddress());
      }
      catch (UnknownHostException e) {
        // no address to record
      }
    }
  }
}
