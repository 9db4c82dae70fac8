// Stands in for the government-service search data.example: a search of the service documents in data cas/docs.tsv
// (id, catalogue, title, source, summary, date, site, content) by catalogue and term, paged (/app/listresult.jsp),
// and one document by id (/resultapp.jsp).
package stubserver;

import com.google.gson.Gson;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CasService implements Service {
	public void handle(Exchange ex) throws IOException {
		Map<String, Object> out = new LinkedHashMap<>();
		if (ex.path().equals("/app/listresult.jsp")) {
			String cata = ex.query("cata"), term = ex.query("content");
			List<Object> found = new ArrayList<>();
			for (String[] d : docs()) {
				if (d[1].equals(cata) && term != null && (d[2] + d[4] + d[7]).contains(term)) {
					found.add(map("id", d[0], "title", d[2], "source", d[3], "summary", d[4], "date", d[5]));
				}
			}
			int rows = Math.max(1, num(ex.query("rows"), 10)), page = Math.max(1, num(ex.query("pagenum"), 1));
			int from = Math.min(found.size(), (page - 1) * rows);
			out.put("page_info", map("page_count", Math.max(1, (found.size() + rows - 1) / rows), "page_index", page - 1));
			out.put("datas", found.subList(from, Math.min(found.size(), from + rows)));
		} else if (ex.path().equals("/resultapp.jsp")) {
			List<Object> result = new ArrayList<>();
			for (String[] d : docs()) {
				if (d[0].equals(ex.query("docid"))) result.add(map("title", d[2], "sitename", d[6], "doccontent", d[7]));
			}
			out.put("result", result);
		} else {
			ex.send(404, "text/plain", new byte[0]);
			return;
		}
		ex.sendText("application/json", new Gson().toJson(out));
	}

	private static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static List<String[]> docs() {
		List<String[]> rows = new ArrayList<>();
		for (String line : Data.text("cas/docs.tsv").split("\n")) {
			if (!line.isEmpty()) rows.add(line.split("\t", -1));
		}
		return rows;
	}
}
