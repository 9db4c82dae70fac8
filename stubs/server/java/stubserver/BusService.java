// Stands in for the 36wu map service (webservice.36wu.com/mapService.asmx): a line's two directions, the stops
// whose name matches and the lines through each, and transfer plans (direct, else one change), all computed from
// the line table in data bus/lines.txt (line=stop:metres from the first stop,...; the return runs backwards).
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class BusService implements Service {
	/** One direction of a line: its stops in order and each stop's distance in metres from the first. */
	static class Dir {
		String line;
		List<String> stops = new ArrayList<>();
		List<Integer> m = new ArrayList<>();

		String title() {
			return line + "(" + stops.get(0) + "-" + stops.get(stops.size() - 1) + ")";
		}

		int dist(String a, String b) {
			return m.get(stops.indexOf(b)) - m.get(stops.indexOf(a));
		}
	}

	private final List<Dir[]> lines = new ArrayList<>();

	BusService() {
		for (String row : Data.text("bus/lines.txt").split("\n")) {
			int e = row.indexOf('=');
			if (e < 0) continue;
			Dir go = new Dir(), back = new Dir();
			go.line = back.line = row.substring(0, e);
			for (String s : row.substring(e + 1).trim().split(",")) {
				go.stops.add(s.split(":")[0]);
				go.m.add(Integer.parseInt(s.split(":")[1]));
			}
			for (int i = go.stops.size() - 1; i >= 0; i--) {
				back.stops.add(go.stops.get(i));
				back.m.add(go.m.get(go.m.size() - 1) - go.m.get(i));
			}
			lines.add(new Dir[] { go, back });
		}
	}

	public void handle(Exchange ex) throws IOException {
		String op = ex.path().substring(ex.path().lastIndexOf('/') + 1).toLowerCase();
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		if (op.equals("getlinesinfobyline")) line(x, ex.query("line"));
		else if (op.equals("getstationinfobyname")) stations(x, ex.query("name"));
		else if (op.equals("gettransferinfobystation")) transfer(x, ex.query("startStation"), ex.query("endStation"));
		else {
			ex.send(404, "text/plain", "no such method".getBytes(StandardCharsets.UTF_8));
			return;
		}
		ex.sendText("text/xml", x.toString());
	}

	/** Both directions of the line named key or key路; none: an empty root. */
	private void line(StringBuilder x, String key) {
		x.append("<LinesInfo>");
		for (Dir[] l : lines) {
			if (!l[0].line.equals(key) && !l[0].line.equals(key + "路")) continue;
			for (Dir d : l) x.append("<Line><Name>").append(d.title()).append("</Name><Count>").append(d.stops.size())
					.append("</Count><Stations>").append(String.join(";", d.stops)).append("</Stations></Line>");
		}
		x.append("</LinesInfo>");
	}

	/** Each stop whose name contains name, with the lines through it; none: an empty root. */
	private void stations(StringBuilder x, String name) {
		Map<String, List<String>> found = new LinkedHashMap<>();
		for (Dir[] l : lines)
			for (String s : l[0].stops)
				if (name != null && !name.isEmpty() && s.contains(name)) found.computeIfAbsent(s, k -> new ArrayList<>()).add(l[0].title());
		x.append("<StationsInfo>");
		for (Map.Entry<String, List<String>> e : found.entrySet())
			x.append("<Station><Name>").append(e.getKey()).append("</Name><Count>").append(e.getValue().size())
					.append("</Count><Lines>").append(String.join(";", e.getValue())).append("</Lines></Station>");
		x.append("</StationsInfo>");
	}

	/** Plans from one stop to another: the direct rides; if none, per pair of lines the shortest ride with one change. */
	private void transfer(StringBuilder x, String from, String to) {
		List<String> plans = new ArrayList<>();
		for (Dir[] l : lines)
			for (Dir d : l)
				if (rides(d, from, to)) plans.add(seg(d, from, to));
		boolean direct = !plans.isEmpty();
		for (Dir[] a : lines)
			for (Dir[] b : lines)
				for (Dir da : a)
					for (Dir db : b) {
						String best = null;
						int bestM = 0;
						for (String t : da.stops) {
							if (direct || a == b || !rides(da, from, t) || !rides(db, t, to)) continue;
							int m = da.dist(from, t) + db.dist(t, to);
							if (best == null || m < bestM) {
								best = seg(da, from, t) + seg(db, t, to);
								bestM = m;
							}
						}
						if (best != null) plans.add(best);
					}
		x.append("<TransferInfo><Count>").append(plans.size()).append("</Count><Plans>");
		for (String p : plans) x.append("<Plan>").append(p).append("</Plan>");
		x.append("</Plans></TransferInfo>");
	}

	private static boolean rides(Dir d, String a, String b) {
		int i = d.stops.indexOf(a);
		return i >= 0 && d.stops.indexOf(b) > i;
	}

	private static String seg(Dir d, String a, String b) {
		return "<Segment><Start>" + a + "</Start><End>" + b + "</End><Line>" + d.title() + "</Line><Stations>"
				+ String.join(";", d.stops.subList(d.stops.indexOf(a), d.stops.indexOf(b) + 1)) + "</Stations><Distance>"
				+ d.dist(a, b) + "</Distance></Segment>";
	}
}
