/*
 * Lists news documents from TRSDocumentFragment's paged feed, building each page's JSON address
 * from getUrl(), and opens a tapped item or topic in WebViewActivity with its URL, the item itself
 * and a fixed header title. Rows use collect_list_item with the image shown and the type label
 * hidden, and the top banner is resized to a golden-ratio height once the parent has a width.
 */
package com.calbedor.yinchuannews.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.adapter.AbsListAdapter;
import com.calbedor.adapter.IconTitleDateSummaryAdapter;
import com.calbedor.fragment.TRSDocumentFragment;
import com.calbedor.types.ListItem;
import com.calbedor.types.Topic;
import com.calbedor.yinchuannews.R;
import com.calbedor.yinchuannews.webview.WebViewActivity;

public class NewsFragment extends TRSDocumentFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected String getRequestUrl(int pageIndex) {
		String url;
		String indexJSON = "index.json";
		if (getUrl().endsWith(indexJSON)) {
			url = getUrl().substring(0, getUrl().length() - indexJSON.length());
		} else {
			url = getUrl();
		}
		return url + (pageIndex == 0 ? indexJSON : String.format("index_%s.json", pageIndex));
	}

	@Override
	protected AbsListAdapter createAdapter() {
		return new adapter(getActivity());
	}

	@Override
	protected void onItemClick(ListItem item) {
		// The parent's handling runs before the web view is launched; topic taps below skip that
		// parent call.
		super.onItemClick(item);
		String url = item.getUrl();
		Intent intent = new Intent(getActivity(), WebViewActivity.class);
		intent.putExtra(WebViewActivity.EXTRA_URL, url);
		// The item itself travels as an extra, so ListItem and Topic must be types putExtra
		// accepts.
		intent.putExtra("list_item", item);
		intent.putExtra("title", "新闻资讯");
		startActivity(intent);
	}

	@Override
	protected void onTopicClick(Topic topic) {
		String url = topic.getUrl();
		Intent intent = new Intent(getActivity(), WebViewActivity.class);
		intent.putExtra(WebViewActivity.EXTRA_URL, url);
		intent.putExtra("list_item", topic);
		intent.putExtra("title", "新闻资讯");
		startActivity(intent);
	}

	@Override
	public String getTitle() {
		return "银川新闻";
	}

	@Override
	protected View getTopView(final FrameLayout parent) {
		final View topView = super.getTopView(parent);
		// 修改banner容器的大小，必须在parent测量完成后设置
		parent.post(new Runnable() {
			@Override
			public void run() {
				// Height is 0.618 of the width, e.g. a 1080-pixel-wide parent gives (int) 667.44 =
				// 667 pixels.
				topView.setLayoutParams(new FrameLayout.LayoutParams(parent.getWidth(), (int) (parent.getWidth() * 0.618)));
			}
		});
		return topView;
	}

	/**
	 * Reuses IconTitleDateSummaryAdapter's binding and only swaps the row layout and toggles two
	 * views.
	 */
	class adapter extends IconTitleDateSummaryAdapter {

		public adapter(Context context) {
			super(context);
		}

		@Override
		public int getViewID() {
			return R.layout.collect_list_item;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// Runs after super.getView has bound the row, so these visibility settings override
			// whatever it set; the layout needs both the type and img ids or findViewById returns
			// null.
			TextView typeView = (TextView)view.findViewById(R.id.type);
			ImageView imageView=(ImageView)view.findViewById(R.id.img);
			imageView.setVisibility(View.VISIBLE);
			typeView.setVisibility(View.GONE);
			return view;
		}
	}
}
