// Stand-in for the outside IQ server: evaluates scan files of known applications and hands out scan ids.
package stubs.peers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class IqServer
{
  private static final Pattern SCAN = Pattern.compile("/api/v2/scan/applications/([^/]+)/sources/nexus");

  private static final Pattern STATUS = Pattern.compile("/api/v2/scan/applications/([^/]+)/status/([^/]+)");

  /**
   * One evaluated scan: application, stage, scan id and the paths of the hashed files.
   */
  public static final class Evaluation
  {
    public final String application;

    public final String stage;

    public final String scanId;

    public final List<String> paths;

    Evaluation(final String application, final String stage, final String scanId, final List<String> paths) {
      this.application = application;
      this.stage = stage;
      this.scanId = scanId;
      this.paths = paths;
    }

    public int fileCount() {
      return paths.size();
    }

    @Override
    public String toString() {
      return application + "/" + stage + " scanId=" + scanId + " files=" + paths.size();
    }
  }

  private final String authorization;

  private final Set<String> applications = ConcurrentHashMap.newKeySet();

  private final List<Evaluation> evaluations = new CopyOnWriteArrayList<>();

  private HttpServer server;

  public IqServer(final String username, final String password) {
    this.authorization = "Basic " + Base64.getEncoder()
        .encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
  }

  public void addApplication(final String publicId) {
    applications.add(publicId);
  }

  public void start() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/api/v2/scan/", this::handle);
    server.start();
  }

  public URI url() {
    return URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/");
  }

  public void stop() {
    server.stop(0);
  }

  public List<Evaluation> evaluations() {
    return new ArrayList<>(evaluations);
  }

  private void handle(final HttpExchange exchange) throws IOException {
    try (exchange) {
      if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
        AhcServer.answer(exchange, 401, "{\"error\":\"unauthorized\"}");
        return;
      }
      String path = exchange.getRequestURI().getRawPath();
      Matcher scan = SCAN.matcher(path);
      Matcher status = STATUS.matcher(path);
      if (scan.matches() && "POST".equals(exchange.getRequestMethod())) {
        evaluate(exchange, URLDecoder.decode(scan.group(1), StandardCharsets.UTF_8));
      }
      else if (status.matches() && "GET".equals(exchange.getRequestMethod())) {
        String scanId = status.group(2);
        Evaluation evaluation = evaluations.stream().filter(e -> e.scanId.equals(scanId)).findFirst().orElse(null);
        if (evaluation == null) {
          AhcServer.answer(exchange, 404, "{\"error\":\"not evaluated\"}");
        }
        else {
          AhcServer.answer(exchange, 200,
              "{\"scanId\":\"" + scanId + "\",\"fileCount\":" + evaluation.fileCount() + "}");
        }
      }
      else {
        AhcServer.answer(exchange, 404, "{\"error\":\"not found\"}");
      }
    }
  }

  private void evaluate(final HttpExchange exchange, final String application) throws IOException {
    if (!applications.contains(application)) {
      AhcServer.answer(exchange, 404, "{\"error\":\"unknown application " + application + "\"}");
      return;
    }
    Map<String, String> query = AhcServer.query(exchange.getRequestURI());
    List<ScanFile.Entry> entries;
    try {
      entries = ScanFile.read(exchange.getRequestBody());
    }
    catch (IOException e) {
      AhcServer.answer(exchange, 400, "{\"error\":\"unreadable scan\"}");
      return;
    }
    String scanId = UUID.randomUUID().toString();
    evaluations.add(new Evaluation(application, query.get("stageId"), scanId,
        entries.stream().map(entry -> entry.path).collect(Collectors.toList())));
    AhcServer.answer(exchange, 202,
        "{\"statusUrl\":\"api/v2/scan/applications/" + application + "/status/" + scanId + "\"}");
  }
}
