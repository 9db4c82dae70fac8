// Stands in for the train services TrainService.asmx of web.36wu.com (GetStationToStation) and
// webservice.36wu.com (GetTrainDetailInfoByTrainNumber): XML answers computed from data train/timetable.txt
// (a train a line: number, then its stops "station,arrival,departure" in order; a time earlier than the one
// before it is on the next day).
package stubserver;

import java.io.IOException;

class TrainService implements Service {
	private static final String XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

	public void handle(Exchange ex) throws IOException {
		String p = ex.path();
		if (p.endsWith("/GetStationToStation")) ex.sendText("text/xml", lines(ex.query("startStation"), ex.query("arriveStation")));
		else if (p.endsWith("/GetTrainDetailInfoByTrainNumber")) ex.sendText("text/xml", stops(ex.query("trainNumber")));
		else ex.send(404, "text/plain", new byte[0]);
	}

	/** The trains that stop at start and later at end, with the leg's times, days and duration. */
	static String lines(String start, String end) {
		StringBuilder rows = new StringBuilder();
		int n = 0;
		for (String[][] t : timetable()) {
			int i = find(t, start, 1), j = i < 0 ? -1 : find(t, end, i + 1);
			if (j < 0) continue;
			int dep = minutes(t, i, 2), arr = minutes(t, j, 1);
			rows.append(String.format("<Train><Id>%d</Id><TrainNo>%s</TrainNo><FirstStation>%s</FirstStation><LastStation>%s</LastStation>"
					+ "<StartStation>%s</StartStation><ArriveStation>%s</ArriveStation><StartTime>%s</StartTime><ArriveTime>%s</ArriveTime>"
					+ "<Days>%d</Days><UseTime>%02d:%02d</UseTime></Train>", ++n, t[0][0], t[1][0], t[t.length - 1][0], start, end,
					t[i][2], t[j][1], arr / 1440 - dep / 1440, (arr - dep) / 60, (arr - dep) % 60));
		}
		return XML + (n == 0 ? "<Result><Status>201</Status><Msg>没有数据</Msg><Data/></Result>"
				: "<Result><Status>200</Status><Msg>ok</Msg><Data>" + rows + "</Data></Result>");
	}

	/** The stops of a train: number, stop no., type, station, day, departure, arrival. */
	static String stops(String number) {
		StringBuilder sb = new StringBuilder(XML + "<ArrayOfTrainDetail>");
		for (String[][] t : timetable()) {
			if (!t[0][0].equalsIgnoreCase(number)) continue;
			for (int i = 1; i < t.length; i++) {
				sb.append(String.format("<TrainDetail><TrainCode>%s</TrainCode><No>%d</No><Type>%s</Type><Station>%s</Station>"
						+ "<Day>%d</Day><StartTime>%s</StartTime><ArriveTime>%s</ArriveTime></TrainDetail>", t[0][0], i,
						t[0][0].replaceAll("\\d", ""), t[i][0], minutes(t, i, t[i][1].equals("--") ? 2 : 1) / 1440 + 1, t[i][2], t[i][1]));
			}
			return sb + "</ArrayOfTrainDetail>";
		}
		return sb + "<TrainDetail><Result>false</Result></TrainDetail></ArrayOfTrainDetail>";
	}

	private static int find(String[][] t, String station, int from) {
		for (int i = from; i < t.length; i++) if (t[i][0].equals(station)) return i;
		return -1;
	}

	/** Minutes from the first departure's day to stop i's time (k 1 arrival, 2 departure). */
	private static int minutes(String[][] t, int i, int k) {
		int prev = 0, m = 0;
		for (int s = 1; s <= i; s++) {
			for (int f = 1; f <= (s == i ? k : 2); f++) {
				if (t[s][f].equals("--")) continue;
				String[] hm = t[s][f].split(":");
				m = prev / 1440 * 1440 + Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
				if (m < prev) m += 1440;
				prev = m;
			}
		}
		return m;
	}

	/** Each train: row 0 = {number}, then a row {station, arrival, departure} a stop. */
	private static String[][][] timetable() {
		String[] lines = Data.text("train/timetable.txt").trim().split("\n");
		String[][][] out = new String[lines.length][][];
		for (int l = 0; l < lines.length; l++) {
			String[] f = lines[l].trim().split(" ");
			out[l] = new String[f.length][];
			out[l][0] = new String[] { f[0] };
			for (int i = 1; i < f.length; i++) out[l][i] = f[i].split(",");
		}
		return out;
	}
}
