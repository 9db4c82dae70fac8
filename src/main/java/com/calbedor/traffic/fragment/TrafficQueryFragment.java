/*
 * Hosts three query pages behind a tab strip: transfer, route and stop. onCreate builds a
 * FragmentStatePagerAdapter over the child fragment manager. onCreateView inflates the layout,
 * finds the tab strip and the pager, and calls initTab to bind them to that adapter. onCreate must
 * run before initTab, because initTab uses the adapter that onCreate creates.
 */
package com.calbedor.traffic.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.calbedor.fragment.AbsTRSFragment;
import com.calbedor.yinchuannews.R;

/**
 * 公交查询界面
 * 公交路线查询
 */
public class TrafficQueryFragment extends AbsTRSFragment {
	private PagerSlidingTabStrip mTabs;
	private ViewPager mPager;
	private PagerAdapter adapter;
	/**
	 * Hint text for the route page, passed to TracfficQueryCommonFrag.newInstance for position 1;
	 * KEY_STATUS plays the same role for position 2.
	 */
	public static String KEY_LINE = "输入公交路数";
	public static String KEY_STATUS = "输入站台名称";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.public_traffic, null);
		
		mTabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		mPager = (ViewPager) view.findViewById(R.id.pager);
		
		initTab();
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
			// The title order matches getItem: index 0 is transfer, 1 is route and 2 is stop.
			private final String[] TITLES = { "换乘" , "路线","站台"};

			@Override
			public CharSequence getPageTitle(int position) {
				return TITLES[position];
			}

			@Override
			public int getCount() {
				return TITLES.length;
			}

			@Override
			public Fragment getItem(int position) {
				Fragment fragment;
				if(position == 0){
					fragment = TracfficQueryTransferFrag.newInstance();
				}else{
					String hint;
					if(position ==1){
						hint = KEY_LINE;
					}else{
						hint = KEY_STATUS;
					}
					// The position also serves as the query type, so 1 selects the route listener
					// and 2 selects the stop listener in TracfficQueryCommonFrag.
					fragment =  TracfficQueryCommonFrag.newInstance(hint,position);
				}
				return fragment;
			}
		};
		
	}
	
	
	public void initTab() {
		mPager.setAdapter(adapter);
		// setViewPager must follow setAdapter, because the strip reads its titles and count from
		// the pager's adapter.
		mTabs.setViewPager(mPager);
		adapter.notifyDataSetChanged();
		mTabs.notifyDataSetChanged();
		// 14 sp is converted to pixels for the current display and then truncated to int.
		mTabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
		mTabs.setTextColorResource(R.color.common_black,R.color.common_blue);
	}
	
}
