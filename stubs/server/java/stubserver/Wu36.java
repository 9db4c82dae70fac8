// Stands in for webservice.36wu.com: each of its ASMX services answers the paths under its prefix (any case).
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

class Wu36 implements Service {
	private static final Map<String, Service> BY_PREFIX = new LinkedHashMap<>();
	static {
		BY_PREFIX.put("/mapservice.asmx/", new BusService());
		BY_PREFIX.put("/weatherservice.asmx/", new WeatherService());
		BY_PREFIX.put("/trainservice.asmx/", new TrainService());
	}

	public void handle(Exchange ex) throws IOException {
		for (Map.Entry<String, Service> e : BY_PREFIX.entrySet()) {
			if (ex.path().toLowerCase().startsWith(e.getKey())) {
				e.getValue().handle(ex);
				return;
			}
		}
		ex.send(404, "text/plain", "no such service".getBytes(StandardCharsets.UTF_8));
	}
}
