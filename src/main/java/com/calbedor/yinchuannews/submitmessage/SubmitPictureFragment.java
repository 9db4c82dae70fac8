/*
 * Shows a paged list of documents titled 影讯, building each page's JSON address from the fragment's
 * base URL and opening tapped items and topics in WebViewActivity. TRSDocumentFragment drives
 * loading and calls getRequestUrl, createAdapter and the click hooks, which this class fills in.
 * It also sizes the top view from its parent's width. Rows use collect_list_item with the picture
 * always shown and the type label hidden.
 */
package com.calbedor.yinchuannews.submitmessage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calbedor.adapter.AbsListAdapter;
import com.calbedor.adapter.IconTitleDateSummaryAdapter;
import com.calbedor.fragment.TRSDocumentFragment;
import com.calbedor.types.ListItem;
import com.calbedor.types.Topic;
import com.calbedor.yinchuannews.R;
import com.calbedor.yinchuannews.webview.WebViewActivity;

/**
 * 影讯Fragment
 *
 */
public class SubmitPictureFragment extends TRSDocumentFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected String getRequestUrl(int pageIndex) {
		// Strips a trailing index.json so the page name can be swapped: base "films/index.json"
		// gives prefix "films/", so page 0 maps back to "films/index.json" and page 3 becomes
		// "films/index_3.json". A base without that suffix is used whole, so "films/" gives
		// "films/index.json".
		String suffix = "index.json";
		String prefix = getUrl().endsWith(suffix) ? getUrl().substring(0, getUrl().length()-suffix.length()) : getUrl();
		return prefix + (pageIndex == 0 ? "index.json"
				: String.format("index_%s.json", pageIndex));
	}

	@Override
	protected AbsListAdapter createAdapter() {
		return new ItemAdapter(getActivity());
	}

	@Override
	protected void onItemClick(ListItem item) {
		// Lets the parent handle the click first, then opens the item's URL in WebViewActivity,
		// passing the item and the 影讯 screen title as extras.
		super.onItemClick(item);
		String url = item.getUrl();
		Intent it = new Intent(getActivity(), WebViewActivity.class);
		it.putExtra(WebViewActivity.EXTRA_URL, url);
		it.putExtra("list_item", item);
		it.putExtra("title", "影讯");
		startActivity(it);
	}

	@Override
	protected void onTopicClick(Topic topic) {
		// Same launch as onItemClick but without calling the parent hook; the topic goes under the
		// same list_item key.
		String url = topic.getUrl();
		Intent it = new Intent(getActivity(), WebViewActivity.class);
		it.putExtra(WebViewActivity.EXTRA_URL, url);
		it.putExtra("list_item", topic);
		it.putExtra("title", "影讯");
		startActivity(it);
	}
	
	@Override
	protected View getTopView(final FrameLayout parent) {
		final View topView = super.getTopView(parent);
		// Posted so the width is read after the parent has been laid out; read at once it could
		// still be 0. Height is width times 0.618, truncated: a 1080-wide parent gives a 1080×667
		// top view.
		parent.post(new Runnable() {
			
			@Override
			public void run() {
				topView.setLayoutParams(new FrameLayout.LayoutParams(parent.getWidth(), (int)(parent.getWidth() * 0.618)));
			}
		});
		return topView;
	}

	@Override
	public String getTitle() {
		return "影讯";
	}

	class ItemAdapter extends IconTitleDateSummaryAdapter {

		public ItemAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			TextView tvType = (TextView) view.findViewById(R.id.type);

			getItem(position);
			// Runs after the parent's binding, so collect_list_item must contain both the img and
			// type views for these overrides to apply.
			view.findViewById(R.id.img).setVisibility(View.VISIBLE);
			tvType.setVisibility(android.view.View.GONE);
			return view;
		}

		@Override
		public int getViewID() {
			return R.layout.collect_list_item;
		}

	}

}
