// Stand-in for the Google Cloud compute and storage JSON APIs (outside servers): answers a project's region list and
// a bucket's location on 127.0.0.1, from the regions and buckets the host gave it. No credentials are checked.
package stubs.peers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ComputeApiServer
{
  private static final Pattern REGIONS = Pattern.compile("/compute/v1/projects/([^/]+)/regions");

  private static final Pattern BUCKET = Pattern.compile("/storage/v1/b/([^/]+)");

  private static final ObjectMapper MAPPER = new ObjectMapper();

  private final Map<String, List<String>> regionsByProject;

  private final Map<String, String> bucketLocations = new ConcurrentHashMap<>();

  private HttpServer server;

  public ComputeApiServer(final Map<String, List<String>> regionsByProject) {
    this.regionsByProject = Map.copyOf(regionsByProject);
  }

  public void addBucket(final String bucket, final String location) {
    bucketLocations.put(bucket, location);
  }

  public void start() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public URI url() {
    return URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/");
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(final HttpExchange exchange) throws IOException {
    try (exchange) {
      String path = exchange.getRequestURI().getRawPath();
      Matcher regions = REGIONS.matcher(path);
      Matcher bucket = BUCKET.matcher(path);
      if (!"GET".equals(exchange.getRequestMethod())) {
        send(exchange, 405, error(405, "Method not allowed"));
      }
      else if (regions.matches() && regionsByProject.containsKey(decode(regions.group(1)))) {
        List<Map<String, String>> items = regionsByProject.get(decode(regions.group(1))).stream()
            .map(name -> Map.of("name", name)).collect(Collectors.toList());
        // Items hold only a name and the list is never paged, while the Compute Engine API adds
        // fields such as id, status and zones and can return a nextPageToken.
        send(exchange, 200, Map.of("kind", "compute#regionList", "items", items));
      }
      else if (bucket.matches() && bucketLocations.containsKey(decode(bucket.group(1)))) {
        String name = decode(bucket.group(1));
        // The bucket answer has just kind, name and the location as given to addBucket, while the
        // Cloud Storage API returns many more fields.
        send(exchange, 200, Map.of("kind", "storage#bucket", "name", name, "location", bucketLocations.get(name)));
      }
      else {
        send(exchange, 404, error(404, "The resource '" + path + "' was not found"));
      }
    }
  }

  private static String decode(final String value) {
    return URLDecoder.decode(value, StandardCharsets.UTF_8);
  }

  private static Map<String, Object> error(final int code, final String message) {
    return Map.of("error", Map.of("code", code, "message", message));
  }

  private static void send(final HttpExchange exchange, final int status, final Object body) throws IOException {
    byte[] bytes = MAPPER.writeValueAsBytes(body);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
