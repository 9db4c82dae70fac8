package com.calbedor.types;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A recommended entry, shown in a list's banner.
 */
public class Topic extends ListItem {
	private static final long serialVersionUID = 1L;

	public Topic() {
	}

	public Topic(JSONObject json) throws JSONException {
		super(json);
	}
}
