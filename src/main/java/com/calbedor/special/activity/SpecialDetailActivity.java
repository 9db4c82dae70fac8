/*
 * Shows the special's picture from EXTRA_PIC and loads the Page JSON at EXTRA_URL plus index.json
 * through RemoteDataService. When the data arrives, its entries are appended to mItems and their
 * titles to the list adapter in the same order. A tap opens WebViewActivity with the entry's url,
 * this screen's title and the entry itself.
 */
package com.calbedor.special.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.types.ListItem;
import com.calbedor.types.Page;
import com.calbedor.util.ImageDownloader;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;
import com.calbedor.yinchuannews.R;
import com.calbedor.yinchuannews.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A special: its picture EXTRA_PIC over the articles of its folder EXTRA_URL (a Page at
 * "index.json"); an article opens the article page.
 */
public class SpecialDetailActivity extends TRSFragmentActivity {
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_PIC = "pic";

	/**
	 * Kept parallel to the titles adapter: row i shows mItems.get(i).
	 */
	private final List<ListItem> mItems = new ArrayList<ListItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_exercise);
		new ImageDownloader.Builder().build(getIntent().getStringExtra(EXTRA_PIC),
				(ImageView) findViewById(R.id.img)).start();
		final ArrayAdapter<String> titles = new ArrayAdapter<String>(this,
				R.layout.specical_exercise_detail_list_item, R.id.title);
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(titles);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tap position indexes mItems directly, which holds because both lists are
				// filled in the same order.
				ListItem item = mItems.get(position);
				Intent intent = new Intent(SpecialDetailActivity.this, WebViewActivity.class);
				intent.putExtra(WebViewActivity.EXTRA_URL, item.getUrl());
				intent.putExtra("title", getTopBarTitle());
				intent.putExtra("list_item", item);
				startActivity(intent);
			}
		});
		// Plain concatenation, so EXTRA_URL must end with a slash: a folder x/ loads x/index.json.
		new RemoteDataService(this).loadJSON(getIntent().getStringExtra(EXTRA_URL) + "index.json",
				new BaseDataAsynCallback() {
					@Override
					public void onDataLoad(String data) {
						try {
							mItems.addAll(new Page(new JSONObject(data)).getDataList());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						for (ListItem item : mItems) {
							// ArrayAdapter.add notifies the list, so rows appear as titles are
							// added.
							titles.add(item.getTitle());
						}
					}
				});
	}

	@Override
	public String getTopBarTitle() {
		return "专题活动";
	}
}
