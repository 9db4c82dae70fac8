/*
 * Parses the menu's layout name and its channel array, in order, into Channel objects; the layout
 * stays LeftMenu when the key is absent. getChannelList returns the stored list itself, which the
 * menu screens use directly as adapter data.
 */
package com.calbedor.types;

import com.calbedor.constants.FirstClassMenuLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The first-class menu: how the main screen lays it out and its channels, in order.
 * JSON: {"layout":"LeftMenu|BottomBar|Grid","channels":[{"title","type","url","pic"}...]}
 */
public class FirstClassMenu implements Serializable {
	private static final long serialVersionUID = 1L;

	private FirstClassMenuLayout layout = FirstClassMenuLayout.LeftMenu;
	private List<Channel> channelList = new ArrayList<Channel>();

	public FirstClassMenu() {
	}

	public FirstClassMenu(JSONObject json) throws JSONException {
		// valueOf needs the exact constant name, so an unknown layout name throws
		// IllegalArgumentException.
		layout = FirstClassMenuLayout.valueOf(json.optString("layout", layout.name()));
		// channels is required: getJSONArray throws JSONException when the key is missing, and so
		// does this constructor.
		JSONArray channels = json.getJSONArray("channels");
		for (int i = 0; i < channels.length(); i++) {
			channelList.add(new Channel(channels.getJSONObject(i)));
		}
	}

	public FirstClassMenuLayout getLayout() {
		return layout;
	}

	public void setLayout(FirstClassMenuLayout layout) {
		this.layout = layout;
	}

	public List<Channel> getChannelList() {
		return channelList;
	}

	public void setChannelList(List<Channel> channelList) {
		this.channelList = channelList;
	}
}
