// Stands in for the app's outside web services: one request/response, in proxy form or origin form.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Exchange {
	private final HttpExchange ex;
	private final URI uri;
	private final String host;
	private final int port;
	private byte[] body;
	private Map<String, String> form;
	private Map<String, byte[]> parts;
	private final Map<String, String> fileNames = new HashMap<>();

	Exchange(HttpExchange ex) {
		this.ex = ex;
		uri = ex.getRequestURI();
		String h = uri.getHost() != null ? uri.getHost() + (uri.getPort() < 0 ? "" : ":" + uri.getPort()) : header("Host");
		if (h == null) h = "";
		int c = h.lastIndexOf(':');
		host = (c < 0 ? h : h.substring(0, c)).toLowerCase();
		port = c < 0 ? 80 : Integer.parseInt(h.substring(c + 1));
	}

	public String method() { return ex.getRequestMethod(); }
	public String host() { return host; }
	public int port() { return port; }
	public String path() { return uri.getPath(); }
	public String header(String name) { return ex.getRequestHeaders().getFirst(name); }

	public String query(String name) {
		return params(uri.getRawQuery()).get(name);
	}

	/** A field of an application/x-www-form-urlencoded body. */
	public String form(String name) throws IOException {
		if (form == null) form = params(new String(body(), StandardCharsets.ISO_8859_1));
		return form.get(name);
	}

	public byte[] body() throws IOException {
		if (body == null) body = Data.readAll(ex.getRequestBody());
		return body;
	}

	/** A part of a multipart/form-data body (bytes), or null. */
	public byte[] part(String name) throws IOException {
		if (parts == null) parseMultipart();
		return parts.get(name);
	}

	public String partText(String name) throws IOException {
		byte[] b = part(name);
		return b == null ? null : new String(b, StandardCharsets.UTF_8);
	}

	public String partFileName(String name) throws IOException {
		part(name);
		return fileNames.get(name);
	}

	public String cookie(String name) {
		String all = header("Cookie");
		if (all == null) return null;
		for (String c : all.split(";")) {
			int e = c.indexOf('=');
			if (e > 0 && c.substring(0, e).trim().equals(name)) return c.substring(e + 1).trim();
		}
		return null;
	}

	public void setCookie(String name, String value) {
		ex.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; path=/");
	}

	public void send(int status, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public void sendText(String contentType, String body) throws IOException {
		send(200, contentType + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	// Raw text arrives byte-per-char; undo that before URL-decoding as UTF-8.
	private static Map<String, String> params(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw == null) return m;
		raw = new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		for (String p : raw.split("&")) {
			if (p.isEmpty()) continue;
			int e = p.indexOf('=');
			m.put(decode(e < 0 ? p : p.substring(0, e)), e < 0 ? "" : decode(p.substring(e + 1)));
		}
		return m;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private void parseMultipart() throws IOException {
		parts = new HashMap<>();
		String type = header("Content-Type");
		Matcher bm = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (bm == null || !bm.find()) return;
		byte[] delim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] b = new byte[body().length + 2]; // CRLF in front, so the first delimiter looks like the others
		b[0] = '\r';
		b[1] = '\n';
		System.arraycopy(body, 0, b, 2, body.length);
		int pos = indexOf(b, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
			int head = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = head < 0 ? -1 : indexOf(b, delim, head + 4);
			if (next < 0) break;
			String h = new String(b, start, head - start, StandardCharsets.UTF_8);
			Matcher n = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"").matcher(h);
			if (n.find()) {
				byte[] v = new byte[next - head - 4];
				System.arraycopy(b, head + 4, v, 0, v.length);
				parts.put(n.group(1), v);
				Matcher f = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(h);
				if (f.find()) fileNames.put(n.group(1), f.group(1));
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] b, byte[] d, int from) {
		outer:
		for (int i = from; i <= b.length - d.length; i++) {
			for (int j = 0; j < d.length; j++) if (b[i + j] != d[j]) continue outer;
			return i;
		}
		return -1;
	}
}
