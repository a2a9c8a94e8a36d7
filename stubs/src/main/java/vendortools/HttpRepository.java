// Stand-in for the artifact server (the -u peer of -export and -bundle) of the build manager (001): files over HTTP on 127.0.0.1.
package vendortools;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves the files under root for GET; with a user set, answers 401 unless the basic-auth header
 * matches.
 */
public class HttpRepository implements AutoCloseable {
	private final HttpServer server;

	private HttpRepository(HttpServer server) {
		this.server = server;
	}

	public static HttpRepository start(Path root, String user, String password) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		String expected = user == null ? null : "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		server.createContext("/", exchange -> serve(exchange, root.toAbsolutePath().normalize(), expected));
		server.start();
		return new HttpRepository(server);
	}

	private static void serve(HttpExchange exchange, Path root, String expected) throws IOException {
		try (HttpExchange e = exchange) {
			if (expected != null && !expected.equals(e.getRequestHeaders().getFirst("Authorization"))) {
				e.sendResponseHeaders(401, -1);
				return;
			}
			Path file = root.resolve(e.getRequestURI().getPath().substring(1)).normalize();
			if (!"GET".equals(e.getRequestMethod()) || !file.startsWith(root) || !Files.isRegularFile(file)) {
				e.sendResponseHeaders(404, -1);
				return;
			}
			e.sendResponseHeaders(200, Files.size(file));
			try (OutputStream out = e.getResponseBody()) {
				Files.copy(file, out);
			}
		}
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
