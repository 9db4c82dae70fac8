/*
 * Supplies a sticky-header, section-indexed list of cities grouped by province, and marks at most
 * one departure and one arrival row. The constructor flattens the provinces into one city array
 * and records where each province starts. Header ids and section lookups are derived from those
 * start positions. Selections are stored as positions, with -1 meaning none; they can be set
 * either by index or by matching a city's name.
 */
package com.calbedor.yinchuannews.train.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.calbedor.yinchuannews.R;
import com.calbedor.yinchuannews.train.entity.CityInfo;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CityAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

	/**
	 * All cities in province order; list positions index directly into this array.
	 */
	private CityInfo.City[] mCityList;
	/**
	 * Start position of each province in mCityList, in ascending order; entry i pairs with
	 * mSectionLetters[i].
	 */
	private Integer[] mSectionIndices;
	private String[] mSectionLetters;
	private LayoutInflater mInflater;
	private int mSelectedDepartItem = -1, mSelectedArriveItem = -1;
	private int mDepartIconId;
	private int mArriveIconId;

	public CityAdapter(Context context, CityInfo info, int departIconId, int arriveIconId) {
		mInflater = LayoutInflater.from(context);
		mDepartIconId = departIconId;
		mArriveIconId = arriveIconId;
		loadCityInfo(info);
	}

	private void loadCityInfo(CityInfo info) {
		ArrayList<CityInfo.City> cityList = new ArrayList<CityInfo.City>();
		ArrayList<Integer> sectionIndexList = new ArrayList<Integer>();
		ArrayList<String> categoryNameList = new ArrayList<String>();

		for (CityInfo.Province province : info.provinces) {
			// The start is recorded before the province's cities are added. For example, provinces
			// A with 3 cities and B with 2 give indices [0, 3] and cities 0 through 4.
			sectionIndexList.add(cityList.size());
			categoryNameList.add(province.sName);
			for (CityInfo.City city : province.cities) {
				cityList.add(city);
			}
		}

		mCityList = cityList.toArray(new CityInfo.City[cityList.size()]);
		mSectionIndices = sectionIndexList.toArray(new Integer[sectionIndexList.size()]);
		mSectionLetters = categoryNameList.toArray(new String[categoryNameList.size()]);
	}

	@Override
	public int getCount() {
		return mCityList.length;
	}

	@Override
	public CityInfo.City getItem(int position) {
		// Out-of-range positions, including the -1 meaning no selection, return null instead of
		// throwing.
		if (position >= 0 && position < getCount()) {
			return mCityList[position];
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.flight_select_airport_item, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.text.setText(mCityList[position].name);
		// Resource id 0 clears the right-hand drawable, so an unselected recycled row loses a
		// stale icon. If one position is both departure and arrival, the departure icon is shown.
		int rightIconResId = 0;
		if (position == mSelectedDepartItem) {
			rightIconResId = mDepartIconId;
		} else if (position == mSelectedArriveItem) {
			rightIconResId = mArriveIconId;
		}

		holder.text.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightIconResId, 0);

		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = mInflater.inflate(R.layout.flight_select_airport_header_item, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		// set header text as the name of the section (province)
		String headerChar = mSectionLetters[getSectionForPosition(position)];
		holder.text.setText(headerChar);
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Returning the section index as the id makes consecutive rows of one province share a
		// single sticky header.
		return getSectionForPosition(position);
	}

	@Override
	public int getPositionForSection(int section) {
		// Out-of-range sections are clamped to the first or last province instead of failing.
		if (section >= mSectionIndices.length) {
			section = mSectionIndices.length - 1;
		} else if (section < 0) {
			section = 0;
		}
		return mSectionIndices[section];
	}

	@Override
	public int getSectionForPosition(int position) {
		// The method finds the first province starting after the position, and the one before it
		// is the answer. With indices [0, 3], position 2 stops at i=1 and returns 0, while
		// position 4 never stops and returns the last section, 1.
		for (int i = 0; i < mSectionIndices.length; i++) {
			if (position < mSectionIndices[i]) {
				return i - 1;
			}
		}
		return mSectionIndices.length - 1;
	}

	@Override
	public Object[] getSections() {
		return mSectionLetters;
	}

	class HeaderViewHolder {
		TextView text;
	}

	class ViewHolder {
		TextView text;
	}

	/**
	 * Matches by name and returns the first hit; a null city or a name that is not found yields
	 * -1, which clears the selection.
	 */
	private int getIndex(CityInfo.City city) {
		if (city != null) {
			for (int i = 0; i < getCount(); i++) {
				if (getItem(i).name.equals(city.name)) {
					return i;
				}
			}
		}
		return -1;
	}

	public void setSelectedDepartItem(int item) {
		mSelectedDepartItem = item;
	}

	public void setSelectedDepartItem(CityInfo.City item) {
		int index = getIndex(item);
		setSelectedDepartItem(index);
	}

	public void setSelectedArriveItem(int item) {
		mSelectedArriveItem = item;
	}

	public void setSelectedArriveItem(CityInfo.City item) {
		int index = getIndex(item);
		setSelectedArriveItem(index);
	}

	public int getSelectedDepartItemIndex() {
		return mSelectedDepartItem;
	}

	public CityInfo.City getSelectedDepartItem() {
		return getItem(mSelectedDepartItem);
	}

	public int getSelectedArriveItemIndex() {
		return mSelectedArriveItem;
	}

	public CityInfo.City getSelectedArriveItem() {
		return getItem(mSelectedArriveItem);
	}

}
