/*
 * Shows one direction of a bus line as a numbered list of stops. newInstance stores a single
 * string in the arguments. onCreateView splits that string on ';' into mStatusList and attaches
 * the inner adapter. The adapter renders each entry with its 1-based index and the text that
 * RegularExpression.delCharacter returns for it.
 */
package com.calbedor.traffic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.fragment.AbsTRSFragment;
import com.calbedor.yinchuannews.R;
import com.calbedor.yinchuannews.util.RegularExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * 子线路详情界面
 *
 */
public class TrafficQueryLineDetailFragment extends AbsTRSFragment {
	
	private ListView mList;
	/**
	 * Cleared before each refill in onCreateView, so a recreated view does not add duplicate
	 * entries.
	 */
	private List<String> mStatusList = new ArrayList<String>();
	private String mData;
	public static String EXTRA_DATA = "data";

	public static TrafficQueryLineDetailFragment newInstance(String data) {
		Bundle args = new Bundle();
		args.putString(EXTRA_DATA, data);
		TrafficQueryLineDetailFragment fragment = new TrafficQueryLineDetailFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.traffic_line_detail, null);
		mList = (ListView) view.findViewById(R.id.listid);
		mData = getArguments().getString(EXTRA_DATA);
		// mData must not be null. String.split drops trailing empty pieces, so "a;b;" gives two
		// items, and an empty string gives one empty item.
		String[] status = mData.split("\\;");
		mStatusList.clear();
		for(int i = 0; i<status.length ; i++){
			mStatusList.add(status[i]);
		}
		mList.setAdapter(new adapter());
		
		return view;
	}

	
	
	/**
	 * getItem returns null and getItemId returns 0 for every row; only getCount and getView use
	 * mStatusList.
	 */
	class adapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mStatusList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;  
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row from traffic_line_detail_item.
			View mView = LayoutInflater.from(getActivity()).inflate(R.layout.traffic_line_detail_item, null);
			TextView mIndex = (TextView)mView.findViewById(R.id.index) ;
			TextView mText = (TextView)mView.findViewById(R.id.text) ;
			// The index shown is position + 1, so the first stop is numbered 1.
			mIndex.setText(""+(position +1));
			mText.setText(RegularExpression.delCharacter(mStatusList.get(position)));
			return mView;
		}
		
	}
	
	
	
}
