/*
 * Backs a list with a list of ListItem rows that it owns. getView reuses a recycled row or
 * inflates the subclass's layout, then hands the row to updateView to fill in. Each item's id is
 * its position, and add, addAll and clear leave telling the list to the caller.
 */
package com.calbedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calbedor.types.ListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a list: each row is the layout getViewID(), bound by updateView.
 */
public abstract class AbsListAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<ListItem> mItems = new ArrayList<ListItem>();

	public AbsListAdapter(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public abstract int getViewID();

	public void updateView(View view, int position, View convertView, ViewGroup parent) {
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; otherwise the layout is inflated without attaching,
		// since the list adds the row itself.
		View view = convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(getViewID(), parent, false);
		updateView(view, position, convertView, parent);
		return view;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public ListItem getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * None of these call notifyDataSetChanged; AbsListFragment calls it after adding a page.
	 */
	public void add(ListItem item) {
		mItems.add(item);
	}

	public void addAll(List<? extends ListItem> items) {
		mItems.addAll(items);
	}

	public void clear() {
		mItems.clear();
	}
}
