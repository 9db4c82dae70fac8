/*
 * Fills a collect_list_item row from one ListItem: its picture, its title tinted by read state,
 * its date and its summary. Every view is set on each call, so a reused row keeps nothing from the
 * item it showed before.
 */
package com.calbedor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.mobile.R;
import com.calbedor.readhistory.ReadHistoryManager;
import com.calbedor.types.ListItem;
import com.calbedor.util.ImageDownloader;

/**
 * A row with the item's picture, title (grey once read), date and summary.
 */
public class IconTitleDateSummaryAdapter extends AbsListAdapter {

	public IconTitleDateSummaryAdapter(Context context) {
		super(context);
	}

	@Override
	public int getViewID() {
		return R.layout.collect_list_item;
	}

	@Override
	public void updateView(View view, int position, View convertView, ViewGroup parent) {
		super.updateView(view, position, convertView, parent);
		ListItem item = getItem(position);
		ImageView img = (ImageView) view.findViewById(R.id.img);
		// An item with no image url collapses the picture, so the text takes its space.
		img.setVisibility(TextUtils.isEmpty(item.getImgUrl()) ? View.GONE : View.VISIBLE);
		new ImageDownloader.Builder().build(item.getImgUrl(), img).start();
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(item.getTitle());
		// Grey for items that ReadHistoryManager has marked read (AbsListFragment marks them on
		// click), black otherwise.
		title.setTextColor(ReadHistoryManager.getInstance(getContext()).hasRead(item) ? Color.GRAY : Color.BLACK);
		((TextView) view.findViewById(R.id.date)).setText(item.getDate());
		TextView summary = (TextView) view.findViewById(R.id.summary);
		// An empty or null summary shows the summary_default string instead.
		if (TextUtils.isEmpty(item.getSummary())) {
			summary.setText(R.string.summary_default);
		} else {
			summary.setText(item.getSummary());
		}
		view.findViewById(R.id.type).setVisibility(View.GONE);
	}
}
