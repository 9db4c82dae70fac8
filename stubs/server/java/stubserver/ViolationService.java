// Stands in for the traffic-violation service v.juhe.cn: vehicle types (/wz/hpzl) and the violations of a vehicle
// (/wz/query), from the tables in data violation/ (types, vehicles with plate, type and frame number, violations).
package stubserver;

import com.google.gson.Gson;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ViolationService implements Service {
	public void handle(Exchange ex) throws IOException {
		Map<String, Object> out = new LinkedHashMap<>();
		if (ex.path().equals("/wz/hpzl")) {
			List<Object> types = new ArrayList<>();
			for (String[] t : rows("types")) types.add(map("title", t[1], "summary", t[0], "car", t[1], "id", t[0]));
			answer(out, "200", "查询成功", types);
		} else if (ex.path().equals("/wz/query")) {
			query(ex, out);
		} else {
			ex.send(404, "text/plain", new byte[0]);
			return;
		}
		ex.sendText("application/json", new Gson().toJson(out));
	}

	private void query(Exchange ex, Map<String, Object> out) {
		String plate = ex.query("hphm"), type = ex.query("hpzl"), frame = ex.query("classno");
		// Only the city code NX_YINCHUAN is accepted, and vehicles and violations come from fixed
		// tables, whereas the real service looks up live records for many cities.
		if (!"NX_YINCHUAN".equals(ex.query("city")) || plate == null || type == null || frame == null) {
			answer(out, "204", "请求参数错误", null);
			return;
		}
		for (String[] v : rows("vehicles")) {
			if (v[0].equalsIgnoreCase(plate) && v[1].equals(type)) {
				if (!v[2].equalsIgnoreCase(frame)) break;
				List<Object> lists = new ArrayList<>();
				for (String[] w : rows("violations")) {
					if (w[0].equals(v[0])) lists.add(map("date", w[1], "area", w[2], "act", w[3], "code", w[4], "fen", w[5], "money", w[6], "handled", w[7]));
				}
				answer(out, "200", "查询成功", map("city", "NX_YINCHUAN", "hphm", v[0], "hpzl", v[1], "lists", lists));
				return;
			}
		}
		answer(out, "206", "车辆信息不匹配", null);
	}

	private static void answer(Map<String, Object> out, String code, String reason, Object result) {
		out.put("resultcode", code);
		out.put("reason", reason);
		out.put("result", result);
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static List<String[]> rows(String table) {
		List<String[]> rows = new ArrayList<>();
		for (String line : Data.text("violation/" + table + ".tsv").split("\n")) {
			if (!line.isEmpty()) rows.add(line.split("\t"));
		}
		return rows;
	}
}
