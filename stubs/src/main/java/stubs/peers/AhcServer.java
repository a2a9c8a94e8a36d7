// Stand-in for the outside Application Health Check service: takes scan files and writes the mail it would send.
package stubs.peers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class AhcServer
{
  private static final String PREFIX = "/rest/ahc/scan/";

  /**
   * One scan received: the report e-mail, the query values and the number of hashed files.
   */
  public static final class Submission
  {
    public final String email;

    public final Map<String, String> query;

    public final int fileCount;

    public final File mail;

    Submission(final String email, final Map<String, String> query, final int fileCount, final File mail) {
      this.email = email;
      this.query = query;
      this.fileCount = fileCount;
      this.mail = mail;
    }

    @Override
    public String toString() {
      return email + " " + query + " files=" + fileCount;
    }
  }

  private final File outbox;

  private final List<Submission> received = new CopyOnWriteArrayList<>();

  private final AtomicInteger mails = new AtomicInteger();

  private HttpServer server;

  public AhcServer(final File outbox) {
    this.outbox = outbox;
  }

  public void start() throws IOException {
    outbox.mkdirs();
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext(PREFIX, this::handle);
    server.start();
  }

  public URI url() {
    return URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/");
  }

  public void stop() {
    server.stop(0);
  }

  public List<Submission> received() {
    return new ArrayList<>(received);
  }

  private void handle(final HttpExchange exchange) throws IOException {
    try (exchange) {
      String email = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(PREFIX.length()),
          StandardCharsets.UTF_8);
      if (!"PUT".equals(exchange.getRequestMethod())) {
        answer(exchange, 405, "Method not allowed");
        return;
      }
      if (email.isEmpty() || email.contains("/")) {
        answer(exchange, 400, "No report e-mail address");
        return;
      }
      List<ScanFile.Entry> entries;
      try {
        entries = ScanFile.read(exchange.getRequestBody());
      }
      catch (IOException e) {
        answer(exchange, 400, "Unreadable scan: " + e.getMessage());
        return;
      }
      Map<String, String> query = query(exchange.getRequestURI());
      StringBuilder mail = new StringBuilder("To: " + email + "\n");
      query.forEach((key, value) -> mail.append(key).append(": ").append(value).append('\n'));
      mail.append('\n');
      entries.forEach(entry -> mail.append(entry.path).append(' ').append(entry.sha1).append('\n'));
      File file = new File(outbox, email + "-" + mails.incrementAndGet() + ".txt");
      Files.writeString(file.toPath(), mail, StandardCharsets.UTF_8);
      received.add(new Submission(email, query, entries.size(), file));
      answer(exchange, 202, "Accepted");
    }
  }

  static Map<String, String> query(final URI uri) {
    Map<String, String> query = new LinkedHashMap<>();
    if (uri.getRawQuery() != null) {
      for (String pair : uri.getRawQuery().split("&")) {
        int eq = pair.indexOf('=');
        query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return query;
  }

  static void answer(final HttpExchange exchange, final int status, final String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
