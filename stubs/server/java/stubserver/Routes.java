// Stands in for the app's outside web services: which service answers which host ("host:port" or "host").
package stubserver;

import java.util.Map;

class Routes {
	static void register(Map<String, Service> m) {
		NewsSite news = new NewsSite();
		m.put("self", news); // the server's own loopback address
		m.put("www.citynews.example", news);
		m.put("citynews.example", news);
		m.put("v.juhe.cn", new ViolationService());
		m.put("webservice.36wu.com", new Wu36());
		Forum forum = new Forum();
		m.put("forum.example", forum);
		m.put("bbs.news.example", forum);
		m.put("m.weather.com.cn", new WeatherService());
		PollService poll = new PollService();
		m.put("203.0.113.10:8004", poll);
		m.put("203.0.113.15:5001", poll);
		m.put("web.36wu.com", new TrainService());
		m.put("203.0.113.10:8025", new FlightService());
	}
}
