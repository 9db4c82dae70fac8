// Stands in for the app's outside web services: one loopback HTTP server that answers every outside host,
// reached through the http.proxyHost/http.proxyPort system properties (proxy form) or directly (origin form).
package stubserver;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class ReplacementServer {
	static volatile ReplacementServer running;
	private final HttpServer http;
	private final Map<String, Service> routes = new HashMap<>();

	private ReplacementServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		Routes.register(routes);
		Service self = routes.get("self");
		routes.put("127.0.0.1:" + port(), self);
		routes.put("localhost:" + port(), self);
		http.createContext("/", h -> {
			Exchange ex = new Exchange(h);
			try {
				Service s = routes.get(ex.host() + ":" + ex.port());
				if (s == null) s = routes.get(ex.host());
				if (s == null) ex.send(404, "text/plain", ("no service for " + ex.host()).getBytes(StandardCharsets.UTF_8));
				else s.handle(ex);
			} catch (Exception e) {
				StringWriter w = new StringWriter();
				e.printStackTrace(new PrintWriter(w));
				System.err.println(w);
				try {
					ex.send(500, "text/plain", w.toString().getBytes(StandardCharsets.UTF_8));
				} catch (Exception ignored) {
					// response already started
				}
			} finally {
				h.close();
			}
		});
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "replacement-server");
			t.setDaemon(true);
			return t;
		}));
		http.start();
		running = this;
	}

	/** Starts the server once per JVM and points the app's HTTP (http.proxyHost/Port) at it. */
	public static synchronized ReplacementServer start() {
		if (running == null) {
			Thread t = new Thread(() -> { // a daemon starter, so the server's threads never keep the JVM alive
				try {
					new ReplacementServer(0);
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			});
			t.setDaemon(true);
			t.start();
			try {
				t.join();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			if (running == null) throw new IllegalStateException("replacement server did not start");
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(running.port()));
		return running;
	}

	public int port() { return http.getAddress().getPort(); }

	public String base() { return "http://127.0.0.1:" + port(); }

	public static void main(String[] args) throws IOException {
		ReplacementServer s = new ReplacementServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Replacement server at " + s.base() + " (use it as the HTTP proxy)");
	}
}
