/*
 * Parses one WCM list page: the paging info, the optional banner topics and the required entries,
 * each array in order. Without page_info the page reads as a single page at index 0.
 */
package com.calbedor.types;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a WCM list: {"page_info":{"page_count":N,"page_index":i},"topic_datas":[Topic...],
 * "datas":[ListItem...]}; page_index counts from 0.
 */
public class Page {
	/**
	 * The default of 1 page stands when page_info or page_count is missing.
	 */
	private int count = 1;
	private int index;
	private List<Topic> topicList = new ArrayList<Topic>();
	private List<ListItem> dataList = new ArrayList<ListItem>();

	public Page() {
	}

	public Page(JSONObject json) throws JSONException {
		JSONObject info = json.optJSONObject("page_info");
		if (info != null) {
			// Missing keys keep the defaults, so {"page_info":{}} gives count 1 and index 0.
			count = info.optInt("page_count", count);
			index = info.optInt("page_index", index);
		}
		JSONArray topics = json.optJSONArray("topic_datas");
		// topic_datas may be absent; the null check ends the loop at once.
		for (int i = 0; topics != null && i < topics.length(); i++) {
			topicList.add(new Topic(topics.getJSONObject(i)));
		}
		// datas is required: getJSONArray throws JSONException when it is absent, so the whole
		// constructor fails.
		JSONArray datas = json.getJSONArray("datas");
		for (int i = 0; i < datas.length(); i++) {
			dataList.add(new ListItem(datas.getJSONObject(i)));
		}
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public List<Topic> getTopicList() {
		return topicList;
	}

	public void setTopicList(List<Topic> topicList) {
		this.topicList = topicList;
	}

	public List<ListItem> getDataList() {
		return dataList;
	}

	public void setDataList(List<ListItem> dataList) {
		this.dataList = dataList;
	}
}
