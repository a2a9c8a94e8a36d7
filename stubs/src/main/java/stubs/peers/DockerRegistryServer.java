// Stand-in for an outside Docker registry (HTTP API v2) on 127.0.0.1: serves the manifests and blobs of a folder
// laid out as v2/<name>/manifests/<tag or digest> and v2/-/blobs/<digest>, and can demand bearer tokens.
package stubs.peers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.hash.Hashing;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.apache.http.client.utils.DateUtils;

public class DockerRegistryServer
{
  private static final Pattern CONTENT = Pattern.compile("/v2/(.+)/(manifests|blobs)/([^/]+)");

  private static final Pattern TAGS = Pattern.compile("/v2/(.+)/tags/list");

  private static final String SERVICE = "registry.stand-in";

  private final ObjectMapper mapper = new ObjectMapper();

  private final Path root;

  private final boolean tokenMode;

  private final byte[] signingKey = new byte[32];

  private final Set<String> issuedTokens = ConcurrentHashMap.newKeySet();

  private final Map<String, AtomicInteger> requestCounts = new ConcurrentHashMap<>();

  private HttpServer server;

  public DockerRegistryServer(final Path root, final boolean tokenMode) {
    this.root = root;
    this.tokenMode = tokenMode;
    new SecureRandom().nextBytes(signingKey);
  }

  public void start() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      try {
        handle(exchange);
      }
      catch (RuntimeException | IOException e) {
        send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
      }
    });
    server.start();
  }

  public URI url() {
    return URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/");
  }

  public void stop() {
    server.stop(0);
  }

  /**
   * How often a path (without its query) was asked for.
   */
  public int requestCount(final String path) {
    AtomicInteger count = requestCounts.get(path);
    return count == null ? 0 : count.get();
  }

  /**
   * All requests but those for tokens.
   */
  public int requestCount() {
    return requestCounts.entrySet().stream().filter(entry -> !"/token".equals(entry.getKey()))
        .mapToInt(entry -> entry.getValue().get()).sum();
  }

  private void handle(final HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    requestCounts.computeIfAbsent(path, key -> new AtomicInteger()).incrementAndGet();
    if ("/token".equals(path)) {
      issueToken(exchange);
      return;
    }
    Matcher content = CONTENT.matcher(path);
    Matcher tags = TAGS.matcher(path);
    String name = content.matches() ? content.group(1) : tags.matches() ? tags.group(1) : null;
    if (tokenMode && !isAuthorized(exchange)) {
      exchange.getResponseHeaders().set("WWW-Authenticate", String.format("Bearer realm=\"%stoken\",service=\"%s\",scope=\"%s\"",
          url(), SERVICE, name == null ? "registry:catalog:*" : "repository:" + name + ":pull"));
      error(exchange, 401, "UNAUTHORIZED", "authentication required", null);
      return;
    }
    if ("/v2/".equals(path)) {
      send(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8), null);
    }
    else if ("/v2/_catalog".equals(path)) {
      json(exchange, Collections.singletonMap("repositories", names()));
    }
    else if (name != null && name.contains("..")) {
      error(exchange, 404, "NAME_UNKNOWN", "repository name not known to registry", Collections.singletonMap("name", name));
    }
    else if (tags.matches()) {
      Path manifests = root.resolve("v2").resolve(name).resolve("manifests");
      if (!Files.isDirectory(manifests)) {
        error(exchange, 404, "NAME_UNKNOWN", "repository name not known to registry", Collections.singletonMap("name", name));
        return;
      }
      Map<String, Object> list = new LinkedHashMap<>();
      list.put("name", name);
      try (Stream<Path> files = Files.list(manifests)) {
        list.put("tags", files.map(file -> file.getFileName().toString()).filter(tag -> !tag.startsWith("sha256:"))
            .sorted().collect(Collectors.toList()));
      }
      json(exchange, list);
    }
    else if (content.matches()) {
      boolean manifest = "manifests".equals(content.group(2));
      String reference = content.group(3);
      // Blobs come from one shared folder whatever the repository name, while a registry serves a
      // blob only from a repository it is linked into and answers BLOB_UNKNOWN otherwise.
      Path file = manifest ? root.resolve("v2").resolve(name).resolve("manifests").resolve(reference)
          : root.resolve("v2").resolve("-").resolve("blobs").resolve(reference);
      if (reference.contains("..") || !Files.isRegularFile(file)) {
        Map<String, String> detail = new LinkedHashMap<>();
        detail.put("name", name);
        detail.put(manifest ? "reference" : "digest", reference);
        error(exchange, 404, manifest ? "MANIFEST_UNKNOWN" : "BLOB_UNKNOWN",
            manifest ? "manifest unknown" : "blob unknown to registry", detail);
        return;
      }
      String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
      java.util.Date sinceDate = since == null ? null : DateUtils.parseDate(since);
      if (sinceDate != null && Files.getLastModifiedTime(file).toMillis() / 1000 <= sinceDate.getTime() / 1000) {
        send(exchange, 304, null, null, null);
        return;
      }
      byte[] bytes = Files.readAllBytes(file);
      send(exchange, 200, manifest ? mediaType(bytes) : "application/octet-stream",
          "HEAD".equals(exchange.getRequestMethod()) ? null : bytes,
          "sha256:" + Hashing.sha256().hashBytes(bytes));
    }
    else {
      send(exchange, 404, null, null, null);
    }
  }

  /**
   * This only checks that the token was issued by this server. Unlike a registry validating a
   * bearer token, it ignores the token's scope, so any issued token opens every repository, and it
   * ignores exp, so a token never expires here.
   */
  private boolean isAuthorized(final HttpExchange exchange) {
    String authorization = exchange.getRequestHeaders().getFirst("Authorization");
    return authorization != null && authorization.startsWith("Bearer ")
        && issuedTokens.contains(authorization.substring("Bearer ".length()));
  }

  /**
   * A signed JWT for the scope asked for, valid for 300 seconds.
   */
  private void issueToken(final HttpExchange exchange) throws IOException {
    Map<String, String> query = new LinkedHashMap<>();
    String raw = exchange.getRequestURI().getQuery();
    for (String pair : raw == null ? new String[0] : raw.split("&")) {
      String[] parts = pair.split("=", 2);
      query.put(parts[0], parts.length > 1 ? parts[1] : "");
    }
    // No credentials are asked for, so any request naming the right service gets a token, whereas
    // a token server can require Basic authentication first.
    if (!SERVICE.equals(query.get("service"))) {
      error(exchange, 400, "DENIED", "unknown service", query.get("service"));
      return;
    }
    Map<String, Object> claims = new LinkedHashMap<>();
    claims.put("iss", SERVICE);
    // The claims carry the raw scope string rather than the access list of resource actions, and
    // have no aud or sub as in a registry's token format, so a real registry would not accept
    // these tokens.
    claims.put("scope", query.get("scope"));
    claims.put("exp", System.currentTimeMillis() / 1000 + 300);
    claims.put("jti", UUID.randomUUID().toString());
    Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
    String unsigned = encoder.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
        + "." + encoder.encodeToString(mapper.writeValueAsBytes(claims));
    String token;
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(signingKey, "HmacSHA256"));
      token = unsigned + "." + encoder.encodeToString(mac.doFinal(unsigned.getBytes(StandardCharsets.UTF_8)));
    }
    catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
    issuedTokens.add(token);
    Map<String, Object> answer = new LinkedHashMap<>();
    answer.put("token", token);
    answer.put("expires_in", 300);
    json(exchange, answer);
  }

  private List<String> names() throws IOException {
    Path v2 = root.resolve("v2");
    if (!Files.isDirectory(v2)) {
      return Collections.emptyList();
    }
    try (Stream<Path> dirs = Files.walk(v2)) {
      return dirs.filter(dir -> dir.getFileName().toString().equals("manifests") && Files.isDirectory(dir))
          .map(dir -> v2.relativize(dir.getParent()).toString().replace('\\', '/')).sorted()
          .collect(Collectors.toList());
    }
  }

  /**
   * The manifest's own {@code mediaType}; schema 1 manifests have none.
   */
  private String mediaType(final byte[] manifest) throws IOException {
    JsonNode json = mapper.readTree(manifest);
    if (json.hasNonNull("mediaType")) {
      return json.get("mediaType").asText();
    }
    return json.has("signatures") ? "application/vnd.docker.distribution.manifest.v1+prettyjws"
        : "application/vnd.docker.distribution.manifest.v1+json";
  }

  private void error(final HttpExchange exchange, final int status, final String code, final String message,
                     final Object detail) throws IOException
  {
    Map<String, Object> error = new LinkedHashMap<>();
    error.put("code", code);
    error.put("message", message);
    error.put("detail", detail);
    send(exchange, status, "application/json",
        mapper.writeValueAsBytes(Collections.singletonMap("errors", Collections.singletonList(error))), null);
  }

  private void json(final HttpExchange exchange, final Object body) throws IOException {
    send(exchange, 200, "application/json", mapper.writeValueAsBytes(body), null);
  }

  private void send(final HttpExchange exchange, final int status, final String contentType, final byte[] body,
                    final String digest) throws IOException
  {
    if (contentType != null) {
      exchange.getResponseHeaders().set("Content-Type", contentType);
    }
    if (digest != null) {
      exchange.getResponseHeaders().set("Docker-Content-Digest", digest);
    }
    exchange.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      if (body != null) {
        out.write(body);
      }
    }
  }
}
