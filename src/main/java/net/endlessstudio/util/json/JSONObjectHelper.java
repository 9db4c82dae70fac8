/*
 * Wraps one JSONObject and reads values with a caller's default where the key is missing or
 * unusable.
 */
package net.endlessstudio.util.json;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a JSONObject with defaults instead of exceptions.
 */
public class JSONObjectHelper {
	private final JSONObject mObject;

	public JSONObjectHelper(JSONObject object) {
		mObject = object;
	}

	public String getString(String key, String def) {
		// The has/isNull check makes a JSON null give def instead of the text "null"; a number
		// comes back as its text, so 5 gives "5".
		return mObject.has(key) && !mObject.isNull(key) ? mObject.optString(key, def) : def;
	}

	/** The first key present wins. */
	public String getString(String[] keys, String def) {
		for (String key : keys) {
			if (mObject.has(key) && !mObject.isNull(key)) {
				return mObject.optString(key, def);
			}
		}
		return def;
	}

	public int getInt(String key, int def) {
		return mObject.optInt(key, def);
	}

	public long getLong(String key, long def) {
		return mObject.optLong(key, def);
	}

	public JSONArray getJSONArray(String key, JSONArray def) {
		JSONArray array = mObject.optJSONArray(key);
		return array == null ? def : array;
	}
}
