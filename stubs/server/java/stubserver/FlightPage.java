// Stands in for the flight search web page at 203.0.113.6 (its HTML files under data flightpage/).
package stubserver;

import java.io.IOException;

class FlightPage implements Service {
	public void handle(Exchange ex) throws IOException {
		String page = Data.text("flightpage" + ex.path());
		if (page == null) ex.send(404, "text/plain", "not found".getBytes());
		else ex.sendText("text/html", page);
	}
}
