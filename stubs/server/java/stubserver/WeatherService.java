// Stands in for the weather services: 36wu's weatherService.asmx real-time weather (XML, through Wu36) and the
// weather.com.cn-style six-day forecast (m.weather.com.cn/data/<city id>.html, JSON), from data weather/cities.txt.
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

class WeatherService implements Service {
	private static final String[] WEEK = { "星期天", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	public void handle(Exchange ex) throws IOException {
		if (ex.path().toLowerCase().endsWith("/getrealtimeweatherbycityid")) {
			String[] c = city(ex.query("CityId"));
			// Only the time is live here; weather and temperature are fixed per city in the table,
			// whereas the real service reports current observations.
			ex.sendText("text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + (c == null ? "<RealTimeWeather />"
					: "<RealTimeWeather><City>" + c[1] + "</City><CityId>" + c[0] + "</CityId><Time>"
							+ new SimpleDateFormat("HH:mm").format(new Date()) + "</Time><Weather>" + c[3]
							+ "</Weather><Temp>" + c[2] + "℃</Temp></RealTimeWeather>"));
			return;
		}
		String[] c = ex.path().startsWith("/data/") ? city(ex.path().replaceAll("^/data/|\\.html$", "")) : null;
		if (c == null) {
			ex.send(404, "text/html", "<h1>404 Not Found</h1>".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Calendar now = Calendar.getInstance();
		StringBuilder w = new StringBuilder("{\"weatherinfo\":{\"city\":\"" + c[1] + "\",\"cityid\":\"" + c[0]
				+ "\",\"date_y\":\"" + new SimpleDateFormat("yyyy年M月d日").format(now.getTime()) + "\",\"week\":\""
				+ WEEK[now.get(Calendar.DAY_OF_WEEK) - 1] + "\",\"index_d\":\"" + c[4] + "\"");
		// Forecast days come from fixed table entries and do not change with the date, unlike a
		// real forecast.
		for (int i = 1; i + 4 < c.length; i++) {
			String[] d = c[i + 4].split(",");
			w.append(",\"temp" + i + "\":\"" + d[1] + "℃~" + d[2] + "℃\",\"weather" + i + "\":\"" + d[0]
					+ "\",\"wind" + i + "\":\"" + d[3] + "\"");
		}
		ex.sendText("application/json", w.append("}}").toString());
	}

	/** The table row of the city id, or null. */
	private static String[] city(String id) {
		for (String line : Data.text("weather/cities.txt").split("\n")) {
			String[] f = line.split("\\|");
			if (f[0].equals(id)) return f;
		}
		return null;
	}
}
