package com.telralix.nexus.installer;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Determine if a port is available or not.
 */
public class PortAvailability
{
  private static final Logger log = LoggerFactory.getLogger(PortAvailability.class);

  public static class Result
  {
    public final boolean available;

    public final Throwable error;

    public Result(final boolean available, final Throwable error) {
      this.available = available;
      this.error = error;
    }
  }

  /**
   * Two probes: the port must be bindable locally and nothing must answer a connect on localhost.
   */
  public Result isAvailable(int port) {
    log.debug("Validating port: {}", port);

    ServerSocket server = null;
    try {
      // Try to establish a server-socket
      log.debug("Attempting server-socket establish: {}", port);
      server = new ServerSocket(port);
      server.setReuseAddress(true);
    }
    catch (Exception e) {
      // A bind failure returns unavailable with the exception, which callers show to the user.
      return new Result(false, e);
    }
    finally {
      // Clean up after test
      if (server != null) {
        try {
          server.close();
        }
        catch (IOException e) {
          log.debug("Socket close failed; ignoring", e);
        }
      }
    }

    // Try to connect to a client-socket to verify port is not up
    Socket client = null;
    try {
      // Verify that we are not up already
      log.debug("Attempting client-socket connection: {}", port);
      client = new Socket("localhost", port);
      client.setReuseAddress(true);

      // apparently we could connect, that means we are up
      return new Result(false, null);
    }
    catch (Exception e) {
      // ignore, failure means we are likely available
    }
    finally {
      // Clean up after test
      if (client != null) {
        try {
          client.close();
        }
        catch (Exception e) {
          log.debug("Socket close failed; ignoring", e);
        }
      }
    }

    // we made it this far, assume we are good
    return new Result(true, null);
  }
}
