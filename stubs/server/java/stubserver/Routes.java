// Stands in for the app's outside web services: which service answers which host ("host/first path segment", "host:port" or "host").
package stubserver;

import java.util.Map;

class Routes {
	static void register(Map<String, Service> m) {
		NewsSite news = new NewsSite();
		m.put("self", news); // the server's own loopback address
		m.put("www.citynews.example", news);
		m.put("citynews.example", news);
		WeatherService weather = new WeatherService();
		m.put("webservice.36wu.com/weatherService.asmx", weather);
		m.put("m.weather.com.cn", weather);
	}
}
