/*
 * Stores the collection as one JSON array string in the private preferences file named collect,
 * with each entry an object of its six fields. Every read or write loads the whole array, rebuilds
 * it and saves it back. The static methods are synchronized on the class, so two writers cannot
 * interleave. Entries match by type, url and pic only, so title, time and extra data play no part
 * in finding one.
 */
package com.calbedor.collect;

import android.content.Context;
import android.content.SharedPreferences;

import com.calbedor.pic.activity.PictureCollectExtraData;
import com.calbedor.types.ListItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A collected entry ("新闻" article or "图库" picture), kept in the local collection (shared
 * preferences "collect", newest first). The same type, url and picture are the same entry.
 */
public class CollectItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String PREFS = "collect";
	private static final String KEY_ITEMS = "items";

	private String time;
	private String title;
	private String type;
	private String pic;
	private String url;
	private String extraData;

	public void setTime(String time) {
		this.time = time;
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

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** A picture set with the index it was collected at. */
	public void setExtraData(PictureCollectExtraData data) {
		// Kept as the picture data's JSON string, which toJson stores and getAll reads back
		// unchanged.
		extraData = data == null ? null : data.toJsonString();
	}

	public Object getExtraData() {
		// Parsed again on every call; null when no extra data was set.
		return extraData == null ? null : PictureCollectExtraData.loadFromJson(extraData);
	}

	public static ListItem convertToListItem(CollectItem item) {
		ListItem listItem = new ListItem();
		listItem.setTitle(item.title);
		listItem.setUrl(item.url);
		listItem.setImgUrl(item.pic);
		listItem.setDate(item.time);
		return listItem;
	}

	/** All collected items, as stored (newest first). */
	public static synchronized List<CollectItem> getAll(Context context) {
		JSONArray items = load(context);
		List<CollectItem> result = new ArrayList<CollectItem>();
		for (int i = 0; i < items.length(); i++) {
			JSONObject json = items.optJSONObject(i);
			CollectItem item = new CollectItem();
			// optString with a null default leaves a missing field null.
			item.time = json.optString("time", null);
			item.title = json.optString("title", null);
			item.type = json.optString("type", null);
			item.pic = json.optString("pic", null);
			item.url = json.optString("url", null);
			item.extraData = json.optString("extraData", null);
			result.add(item);
		}
		return result;
	}

	public static synchronized boolean hasCollect(Context context, CollectItem item) {
		return indexOf(load(context), item) >= 0;
	}

	public static synchronized void insert(Context context, CollectItem item) {
		JSONArray items = load(context);
		// An entry with the same type, url and pic is already stored, so nothing changes, not even
		// its position.
		if (indexOf(items, item) >= 0) {
			return;
		}
		// The new entry goes first and the old ones follow in their order, which keeps the array
		// newest first.
		JSONArray result = new JSONArray();
		result.put(item.toJson());
		for (int i = 0; i < items.length(); i++) {
			result.put(items.opt(i));
		}
		save(context, result);
	}

	public static synchronized void delete(Context context, CollectItem item) {
		JSONArray items = load(context);
		JSONArray result = new JSONArray();
		for (int i = 0; i < items.length(); i++) {
			// Every stored entry that matches is dropped, not only the first one.
			if (!item.sameAs(items.optJSONObject(i))) {
				result.put(items.opt(i));
			}
		}
		save(context, result);
	}

	private boolean sameAs(JSONObject json) {
		// A null field becomes "null" here, and a field put as null is not stored in the JSON, so
		// optString's "null" default lets two null fields match.
		return String.valueOf(type).equals(json.optString("type", "null"))
				&& String.valueOf(url).equals(json.optString("url", "null"))
				&& String.valueOf(pic).equals(json.optString("pic", "null"));
	}

	private JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("time", time).put("title", title).put("type", type).put("pic", pic).put("url", url)
					.put("extraData", extraData);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}

	private static int indexOf(JSONArray items, CollectItem item) {
		for (int i = 0; i < items.length(); i++) {
			if (item.sameAs(items.optJSONObject(i))) {
				return i;
			}
		}
		return -1;
	}

	private static JSONArray load(Context context) {
		try {
			// A missing value reads as "[]", and a stored string that fails to parse also yields
			// an empty collection.
			return new JSONArray(prefs(context).getString(KEY_ITEMS, "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	private static void save(Context context, JSONArray items) {
		prefs(context).edit().putString(KEY_ITEMS, items.toString()).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
