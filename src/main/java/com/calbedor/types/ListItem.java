/*
 * A serializable list entry filled key by key from a JSON object, with each absent key left null.
 * The url is what the read history keys on and what opening the entry uses.
 */
package com.calbedor.types;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * An entry of a list. JSON keys (and Gson names): title, summary, url, imgUrl, date, source, id,
 * channelname.
 */
public class ListItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String summary;
	private String url;
	private String imgUrl;
	private String date;
	private String source;
	private String id;
	private String channelname;

	public ListItem() {
	}

	public ListItem(JSONObject json) throws JSONException {
		// optString(key, null) returns null for an absent key, and the text of any other value, so
		// an id of 42 becomes "42".
		title = json.optString("title", null);
		summary = json.optString("summary", null);
		url = json.optString("url", null);
		imgUrl = json.optString("imgUrl", null);
		date = json.optString("date", null);
		source = json.optString("source", null);
		id = json.optString("id", null);
		channelname = json.optString("channelname", null);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * source, id and channelname have no setters; here they are set only from JSON.
	 */
	public String getSource() {
		return source;
	}

	public String getId() {
		return id;
	}

	public String getChannelname() {
		return channelname;
	}
}
