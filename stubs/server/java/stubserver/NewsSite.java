// Stands in for the app's outside web services: the city news static site (published JSON, pages, images under data news/).
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

class NewsSite implements Service {
	public void handle(Exchange ex) throws IOException {
		String path = "news" + ex.path() + (ex.path().endsWith("/") ? "index.html" : "");
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		String type = ext.equals("json") ? "application/json; charset=utf-8"
				: ext.equals("html") ? "text/html; charset=utf-8"
				: ext.equals("png") ? "image/png"
				: ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg" : "application/octet-stream";
		byte[] body = type.contains("charset") ? bytesOf(Data.text(path)) : Data.bytes(path);
		if (body == null) ex.send(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		else ex.send(200, type, body);
	}

	private static byte[] bytesOf(String s) {
		return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
	}
}
