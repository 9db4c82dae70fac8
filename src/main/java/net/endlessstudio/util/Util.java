/*
 * Gathers the app's I/O helpers. getString reads text from a raw resource, an asset or an HTTP
 * URL. doGet and the two POST forms all go through request, which opens one HttpURLConnection,
 * sends the cookies and body, and returns the status, the whole body and the cookies the answer
 * set. Two text helpers strip HTML tags and format forum times.
 */
package net.endlessstudio.util;

import android.content.Context;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Reads "raw://name", "assets://path" and http URLs, and sends the forum's GET and POST requests with
 * their cookies.
 */
public class Util {
	/**
	 * Milliseconds, used separately for connecting and for reading.
	 */
	private static final int TIMEOUT = 15000;

	public static class HttpResult {
		public int code;
		public byte[] body;
		public List<Cookie> cookie = new ArrayList<Cookie>();

		public String getResponseString(String charset) throws IOException {
			return new String(body, charset);
		}

		@Override
		public String toString() {
			return "HttpResult " + code + ": " + new String(body);
		}
	}

	public static String getString(Context context, String url, String charset) throws IOException {
		InputStream in;
		if (url.startsWith("raw://")) {
			String name = url.substring("raw://".length());
			in = context.getResources().openRawResource(
					context.getResources().getIdentifier(name, "raw", context.getPackageName()));
		} else if (url.startsWith("assets://")) {
			in = context.getAssets().open(url.substring("assets://".length()));
		} else {
			HttpResult result = doGet(url, null);
			// Only status 200 counts; any other code, after redirects are followed, becomes an
			// IOException carrying the code and URL.
			if (result.code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + result.code + " for " + url);
			}
			return result.getResponseString(charset == null ? "utf-8" : charset);
		}
		try {
			return new String(readAll(in), charset == null ? "utf-8" : charset);
		} finally {
			in.close();
		}
	}

	public static HttpResult doGet(String url, List<Cookie> cookies) throws IOException {
		return request(url, cookies, null, null);
	}

	public static HttpResult doUrlEncodedFormPost(String url, Map<String, String> form) throws IOException {
		return doUrlEncodedFormPost(url, form, null);
	}

	public static HttpResult doUrlEncodedFormPost(String url, Map<String, String> form, List<Cookie> cookies)
			throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : form.entrySet()) {
			// Entries are joined in the map's iteration order, each key and value URL-encoded as
			// UTF-8: {"a": "x y", "b": null} gives a=x+y&b=.
			if (body.length() > 0) body.append('&');
			body.append(URLEncoder.encode(e.getKey(), "utf-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "utf-8"));
		}
		return request(url, cookies, "application/x-www-form-urlencoded", body.toString().getBytes("utf-8"));
	}

	public static HttpResult doMultiPartDataPost(String url, Map<String, String> fields, Map<String, File> files,
			List<Cookie> cookies) throws IOException {
		// The boundary takes the current time, so requests made in different milliseconds get
		// different boundaries.
		String boundary = "----calbedor" + System.currentTimeMillis();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Map.Entry<String, String> e : fields.entrySet()) {
			// Text fields are written unencoded between boundary lines, so their values go out as
			// their UTF-8 bytes as they stand.
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("utf-8"));
		}
		for (Map.Entry<String, File> e : files.entrySet()) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + e.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("utf-8"));
			InputStream in = new FileInputStream(e.getValue());
			try {
				// Each file is read whole into memory before the request is opened.
				body.write(readAll(in));
			} finally {
				in.close();
			}
			body.write("\r\n".getBytes("utf-8"));
		}
		body.write(("--" + boundary + "--\r\n").getBytes("utf-8"));
		return request(url, cookies, "multipart/form-data; boundary=" + boundary, body.toByteArray());
	}

	private static HttpResult request(String url, List<Cookie> cookies, String contentType, byte[] body)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setInstanceFollowRedirects(true);
		// Cookies are sent as one Cookie header of name=value pairs joined by "; "; their domain
		// and path are not checked against the URL.
		if (cookies != null && !cookies.isEmpty()) {
			StringBuilder header = new StringBuilder();
			for (Cookie c : cookies) {
				if (header.length() > 0) header.append("; ");
				header.append(c.getName()).append('=').append(c.getValue());
			}
			conn.setRequestProperty("Cookie", header.toString());
		}
		if (body != null) {
			conn.setDoOutput(true);
			// A body alone turns the request into a POST; without one it stays a GET.
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", contentType);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
		}
		HttpResult result = new HttpResult();
		result.code = conn.getResponseCode();
		// For status 400 and above, the body comes from the error stream, which can be null; null
		// gives an empty body.
		InputStream in = result.code >= 400 ? conn.getErrorStream() : conn.getInputStream();
		result.body = in == null ? new byte[0] : readAll(in);
		for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
			if (!"Set-Cookie".equalsIgnoreCase(field.getKey())) continue; // any case, as on Android
			for (String header : field.getValue()) {
				String[] parts = header.split(";");
				int eq = parts[0].indexOf('=');
				// A header whose first part has no name before = is skipped.
				if (eq <= 0) continue;
				BasicClientCookie cookie = new BasicClientCookie(parts[0].substring(0, eq).trim(),
						parts[0].substring(eq + 1).trim());
				// Domain defaults to the host of the connection's URL and path to /; a path or
				// domain attribute in the header overrides them. For example, "sid=abc; path=/bbs;
				// HttpOnly" gives cookie sid=abc with path /bbs, and HttpOnly is ignored.
				cookie.setDomain(conn.getURL().getHost());
				cookie.setPath("/");
				for (int i = 1; i < parts.length; i++) {
					String[] attr = parts[i].trim().split("=", 2);
					if (attr.length == 2 && attr[0].equalsIgnoreCase("path")) cookie.setPath(attr[1]);
					if (attr.length == 2 && attr[0].equalsIgnoreCase("domain")) cookie.setDomain(attr[1]);
				}
				result.cookie.add(cookie);
			}
		}
		conn.disconnect();
		return result;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	public static String htmlRemoveTag(String html) {
		return html == null ? null : html.replaceAll("<[^>]*>", "").trim();
	}

	/** A forum dateline, in seconds. */
	public static String formatDate(long seconds) {
		// Seconds are multiplied by 1000 because Date takes milliseconds; the text uses the
		// device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
	}
}
