/*
 * Shows a paged list of convenience phone entries by overriding the hooks of TRSDocumentFragment.
 * getRequestUrl builds the JSON address for a page index, createPage turns that JSON array into a
 * Page of ListItem objects, and the inner adapter binds each item's title into a row. Tapping a
 * row opens TeleDetailActivity with the item's URL.
 */
package com.calbedor.tele.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calbedor.adapter.AbsListAdapter;
import com.calbedor.fragment.TRSDocumentFragment;
import com.calbedor.tele.activity.TeleDetailActivity;
import com.calbedor.types.ListItem;
import com.calbedor.types.Page;
import com.calbedor.yinchuannews.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TeleFragment extends TRSDocumentFragment {

	private PullToRefreshListView mList;

	@Override
	protected String getRequestUrl(int requestIndex) {
		String documentSuffix = "index.json";
		String url;
		if (getUrl().endsWith(documentSuffix)) {
			url = getUrl().substring(0,
					getUrl().length() - documentSuffix.length());
		} else {
			url = getUrl();
		}
		return url
				+ (requestIndex == 0 ? "index.json" : String.format(
						"index_%s.json", requestIndex));
	}


	@Override
	protected int getViewID() {
		return R.layout.telephone;
	}


	@Override
	public String getTitle() {
		return "便民电话";
	}

	@Override
	protected void onItemClick(ListItem item) {
		super.onItemClick(item);
		Intent intent = new Intent(getActivity(),TeleDetailActivity.class);
		intent.putExtra(TeleDetailActivity.EXTRA_URL,item.getUrl());
		startActivity(intent);
	}

	@Override
	protected Page createPage(String data) {
		Page page = new Page();
		List<ListItem> list = new ArrayList<ListItem>();
		try {
			JSONArray arr = new JSONArray(data);
			for(int i = 0 ; i < arr.length() ; i++){
				ListItem item = new ListItem(arr.getJSONObject(i));
				list.add(item);
			}
			page.setDataList(list);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return page;
	}

	@Override
	protected AbsListAdapter createAdapter() {
		return new adapter(getActivity());
	}

	class adapter extends AbsListAdapter{

		public adapter(Context context) {
			super(context);
		}

		public void updateView(View view, int position,
							   View convertView, ViewGroup parent) {
			super.updateView(view, position, convertView, parent);
			ImageView headImg = (ImageView) view.findViewById(R.id.head);
			// Alternates the head image colour by row parity: rows 0, 2, 4 use telephone_head_low
			// and rows 1, 3, 5 use telephone_head_high.
			if (position % 2 == 0) {
				headImg.setBackgroundColor(getActivity().getResources()
						.getColor(R.color.telephone_head_low));
			} else {
				headImg.setBackgroundColor(getActivity().getResources()
						.getColor(R.color.telephone_head_high));
			}
			ListItem listItem = getItem(position);
			((TextView) view.findViewById(R.id.text_id)).setText(listItem
					.getTitle());
		}

		@Override
		public int getViewID() {
			return R.layout.telephone_item;
		}
	}


}
