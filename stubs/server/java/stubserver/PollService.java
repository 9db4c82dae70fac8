// Stands in for the poll service (trspoll, at 203.0.113.10:8004 and 203.0.113.15:5001): a poll's title, dates and
// options with their vote counters come from data poll/<path>; the sum and each option's percentage are computed.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

class PollService implements Service {
	public void handle(Exchange ex) throws IOException {
		String data = Data.text("poll" + ex.path());
		if (data == null) {
			ex.send(404, "text/plain", "no such poll".getBytes(StandardCharsets.UTF_8));
			return;
		}
		JsonObject poll = JsonParser.parseString(data).getAsJsonObject();
		long sum = 0;
		for (JsonElement o : poll.getAsJsonArray("pollOptions")) sum += o.getAsJsonObject().get("pollCounter").getAsLong();
		for (JsonElement o : poll.getAsJsonArray("pollOptions")) {
			long n = o.getAsJsonObject().get("pollCounter").getAsLong();
			o.getAsJsonObject().addProperty("pollPercent", String.format(Locale.ROOT, "%.1f%%", sum == 0 ? 0.0 : 100.0 * n / sum));
		}
		poll.addProperty("pullSum", String.valueOf(sum));
		ex.sendText("application/json", poll.toString());
	}
}
