/*
 * A serializable menu channel read from a JSON object, with absent keys left null. Equality and
 * the hash use title, type and url only, so the icon plays no part in list lookups such as indexOf
 * or contains.
 */
package com.calbedor.types;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A channel of the menu: its title, its type (which fragment shows it), its url and its icon.
 */
public class Channel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String type;
	private String url;
	private String pic;

	public Channel() {
	}

	public Channel(JSONObject json) {
		// optString with a null fallback keeps absent keys null rather than empty.
		title = json.optString("title", null);
		type = json.optString("type", null);
		url = json.optString("url", null);
		pic = json.optString("pic", null);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Channel)) return false;
		Channel c = (Channel) o;
		return same(title, c.title) && same(type, c.type) && same(url, c.url);
	}

	@Override
	public int hashCode() {
		// Nulls join as the text null, and equal channels give equal strings, so the hash agrees
		// with equals.
		return (title + "|" + type + "|" + url).hashCode();
	}

	private static boolean same(String a, String b) {
		// Two nulls match; null never matches a value.
		return a == null ? b == null : a.equals(b);
	}
}
