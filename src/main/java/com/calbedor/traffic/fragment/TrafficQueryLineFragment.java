/*
 * Fetches one bus line's data from a web service and shows its two directions as tabs.
 * onCreateView reads the line key, shows the loading view and starts a background thread. The
 * thread downloads the response into mData and posts what 1 on success or 2 on failure. On the
 * main thread the handler parses mData with dataFactory into two titles and two station strings.
 * On success it builds a two-page adapter of TrafficQueryLineDetailFragment pages and binds it in
 * initTab. The thread, the handler and the adapter share mData and the title and station fields.
 */
package com.calbedor.traffic.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.calbedor.fragment.AbsTRSFragment;
import com.calbedor.traffic.util.UrlDeal;
import com.calbedor.view.TopBar;
import com.calbedor.yinchuannews.R;
import com.calbedor.yinchuannews.view.ChildViewPager;

import net.endlessstudio.util.Util;

import org.json.JSONArray;
import org.json.JSONML;
import org.json.JSONObject;
import org.json.XMLTokener;

/**
 * 公交线路查询界面
 */
public class TrafficQueryLineFragment extends AbsTRSFragment {
	private View mLoadingView;
	private PagerSlidingTabStrip mTabs;
	private ChildViewPager mPager;
	private PagerAdapter adapter;
	
	private String mKey;
	/**
	 * Argument key for the line to look up, read into mKey in onCreateView.
	 */
	public static String EXTRA_KEY = "key";
	
	/**
	 * Station data for each direction as produced by dataFactory, passed to the detail pages.
	 */
	private String mStationsCome;
	private String mStationsBack;
	
	/**
	 * Direction names taken from the response; getPageTitle cuts the terminus out of these.
	 */
	private String mTitleCome;
	private String mTitleBack;
	
	private String mData;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.bus_line_fragment, null);

		mKey = getArguments().getString(EXTRA_KEY);
		TopBar topBar = (TopBar) view.findViewById(R.id.topbar);
		topBar.setTitleText("公交查询");
		topBar.setOnLeftIconClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		mLoadingView = view.findViewById(R.id.loading_view);
		mLoadingView.setVisibility(View.VISIBLE);
		mTabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		mPager = (ChildViewPager) view.findViewById(R.id.pager);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The same Message is used for both outcomes, and only what differs.
				Message msg = new Message();
				try {
					// The city and the line key are URL-encoded before they go into the query
					// string.
					String city = UrlDeal.encodeURIComponent("银川");
					String lineKey = UrlDeal.encodeURIComponent(mKey);
					String url = String.format("http://webservice.36wu.com/mapService.asmx/GetLinesInfoByLine?city=%s&line=%s&UserId=YOUR_USER_ID", city,
							lineKey);
					// Any exception thrown while encoding or downloading is caught below and
					// reported as what 2.
					mData = Util.getString(getActivity(), url, "UTF-8");
					msg.what = 1;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 2;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();

		return view;
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// A message can arrive after the fragment has been detached. Without an activity,
			// Toasts and the child fragment manager cannot be used, so the message is dropped.
			if(getActivity() == null){
				return;
			}
			switch (msg.what) {
			case 1:
				mLoadingView.setVisibility(View.GONE);
				// The loading view is already hidden at this point, even when parsing fails; in
				// that case dataFactory shows its own Toast and no tabs are built.
				if (dataFactory()) {
					adapter = new FragmentStatePagerAdapter(
							getChildFragmentManager()) {
						@Override
						public CharSequence getPageTitle(int position) {
							String terminus ;
							if(position == 0){
								// For a title such as "X(A-B)", cutting at '(' and then splitting
								// on '-' gives "B)", and dropping the last character gives "B". A
								// '-' before the '(' is skipped.
								terminus =mTitleCome.split("\\(")[1].split("\\-")[1]; 
								terminus = terminus.substring(0,terminus.length() -1);
							}else {
								// This is the same cut as for position 0, done in separate steps
								// on the return direction's title.
								terminus = mTitleBack.split("\\(")[1];
								terminus = terminus.split("\\-")[1];
								terminus = terminus.substring(0,terminus.length() -1);
							}
							// 终点站名过长时截断
							if(terminus.length() >5){
							// Example: a seven-character terminus keeps its first five characters
							// plus "...", while a terminus of five or fewer characters is kept
							// whole.
							terminus = terminus.substring(0, 5)+"...";
							}
							terminus = "开往"+terminus;
							return terminus;
						}

						@Override
						public int getCount() {
							// There are two pages, one per direction, matching the two titles and
							// the two station strings from dataFactory.
							return 2;
						}

						@Override
						public Fragment getItem(int position) {
							Fragment fragment;
							if (position == 0) {
								// A null station string becomes "", because the detail page splits
								// its argument and needs a non-null value.
								fragment = TrafficQueryLineDetailFragment.newInstance(mStationsCome == null?"":mStationsCome);
							} else {
								fragment = TrafficQueryLineDetailFragment.newInstance(mStationsBack == null?"":mStationsBack);
							}
							return fragment;
						}
					};
					initTab();
				} 
				break;
			case 2:
				Toast.makeText(getActivity(), "数据错误", Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Called only after the adapter has been built following a successful dataFactory.
	 */
	public void initTab() {
		mPager.setAdapter(adapter);
		mTabs.setViewPager(mPager);
		adapter.notifyDataSetChanged();
		mTabs.notifyDataSetChanged();
		mTabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 14, getResources()
						.getDisplayMetrics()));
		mTabs.setTextColorResource(R.color.common_black, R.color.common_blue);
	}

	/**
	 * 构成一个构造选项卡所用的界面
	 */
	private boolean dataFactory() {
		try {
			XMLTokener xtokener = new XMLTokener(mData);
			JSONObject json = JSONML.toJSONObject(xtokener);
			// A response root without child nodes is treated as having no result for this line.
			if (!json.has("childNodes")) {
				Toast.makeText(getActivity(), "无相关数据", Toast.LENGTH_LONG).show();
				return false;
			}

			// Expected shape: the root's first two children are the two directions, and in each
			// direction child 0 holds the name text and child 2 holds the stations.
			JSONArray lines = json.getJSONArray("childNodes");
			JSONObject lineCome = lines.getJSONObject(0);
			JSONArray lineComeNodes = lineCome.getJSONArray("childNodes");
			
			JSONObject nameCome = lineComeNodes.getJSONObject(0);
			JSONArray nameComeNodes = nameCome.getJSONArray("childNodes");
			mTitleCome = nameComeNodes.get(0).toString();
			
			JSONObject lineBack = lines.getJSONObject(1);
			JSONArray lineBackNodes = lineBack.getJSONArray("childNodes");
			
			JSONObject nameBack = lineBackNodes.getJSONObject(0);
			JSONArray nameBackNodes = nameBack.getJSONArray("childNodes");
			mTitleBack = nameBackNodes.get(0).toString();
					
			
			
			JSONObject stationsCome = lineComeNodes.getJSONObject(2);
			JSONArray stationsComeNodes = stationsCome.getJSONArray("childNodes");
			// The stations' childNodes array is turned into its JSON text, which the detail page
			// later splits on ';'.
			mStationsCome = stationsComeNodes.toString();

			JSONObject stationsBack = lineBackNodes.getJSONObject(2);
			JSONArray stationsBackNodes = stationsBack.getJSONArray("childNodes");
			mStationsBack = stationsBackNodes.toString();
			// Returns true only when every lookup above succeeded; a missing index or key throws
			// and lands in the catch.
			return true;

		} catch (Exception e) {
			e.printStackTrace();
			// Parse failures show the same message as a failed download.
			Toast.makeText(getActivity(), "数据错误", Toast.LENGTH_LONG).show();
		}
		return false;

	}

	

}
