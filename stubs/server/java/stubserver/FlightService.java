// Stands in for the flight availability service at 203.0.113.10:8025 (/incxml/av.aspx): plain-text records
// ('$' between records, '^' between the 17 fields) of the flights in data flight/schedule.txt between the two
// airports that fly on the weekday of BeginDate (Days: 1 = Monday .. 7 = Sunday); none gives an empty answer.
package stubserver;

import java.io.IOException;
import java.time.LocalDate;

class FlightService implements Service {
	public void handle(Exchange ex) throws IOException {
		if (!ex.path().equals("/incxml/av.aspx")) {
			ex.send(404, "text/plain", new byte[0]);
			return;
		}
		String day = String.valueOf(LocalDate.parse(ex.query("BeginDate")).getDayOfWeek().getValue());
		StringBuilder sb = new StringBuilder();
		String[] rows = Data.text("flight/schedule.txt").trim().split("\n");
		for (int r = 1; r < rows.length; r++) {
			String[] f = rows[r].trim().split(" ");
			if (!f[2].equals(ex.query("BeginCity")) || !f[3].equals(ex.query("EndCity")) || !f[7].contains(day)) continue;
			int d = (minutes(f[5]) - minutes(f[4]) + 1440) % 1440;
			f[7] = String.format("%d:%02d", d / 60, d % 60); // Times: the flight time
			sb.append(sb.length() > 0 ? "$" : "").append(String.join("^", f));
		}
		ex.sendText("text/plain", sb.toString());
	}

	private static int minutes(String hm) {
		return Integer.parseInt(hm.substring(0, 2)) * 60 + Integer.parseInt(hm.substring(3));
	}
}
