/*
 * Builds a ListView whose ArrayAdapter is rebuilt from CollectItem.getAll on each onResume, so
 * items collected or removed elsewhere show up on return. A tap only sends the tapped CollectItem
 * in a broadcast; the fragment itself opens nothing.
 */
package com.calbedor.collect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.fragment.AbsTRSFragment;
import com.calbedor.mobile.R;
import com.calbedor.types.ListItem;

/**
 * The collected items as stored, each row its title and collect time; a tap broadcasts the item
 * (com.calbedor.mobile.extra.collect_item_clicked, extra collect_item) for the main screen to
 * reopen. The list is read again each time the screen comes back.
 */
public class CollectFragment extends AbsTRSFragment {
	private ListView mList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mList = (ListView) inflater.inflate(R.layout.collect_list, container, false);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter holds CollectItem objects, so the cast holds, and the item goes into
				// the intent as a Serializable.
				getActivity().sendBroadcast(new Intent("com.calbedor.mobile.extra.collect_item_clicked")
						.putExtra("collect_item", (CollectItem) parent.getItemAtPosition(position)));
			}
		});
		return mList;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A fresh adapter re-reads the preferences; reusing the old one would show the list as it
		// was when first opened.
		mList.setAdapter(new CollectAdapter(getActivity()));
	}

	@Override
	public String getTitle() {
		return getString(R.string.setting_collection);
	}

	private static class CollectAdapter extends ArrayAdapter<CollectItem> {
		CollectAdapter(Context context) {
			// The layout id 0 is never inflated, because getView is overridden.
			super(context, 0, CollectItem.getAll(context));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView
					: LayoutInflater.from(getContext()).inflate(R.layout.collect_item, parent, false);
			// convertToListItem maps the collect time to the date and keeps the title; only these
			// two are shown in the row.
			ListItem item = CollectItem.convertToListItem(getItem(position));
			((TextView) view.findViewById(R.id.title)).setText(item.getTitle());
			((TextView) view.findViewById(R.id.date)).setText(item.getDate());
			return view;
		}
	}
}
