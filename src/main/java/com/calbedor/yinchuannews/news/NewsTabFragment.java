/*
 * Tabbed news screen over TabFragment: channels parsed from the JSON at the base URL plus
 * index.json are all tagged with one child type, the top bar gets a fixed title with a weather
 * view to its right, and the weather controller follows the fragment's start and stop. The
 * starting tab is the channel whose title equals CHANNEL_NAME; subclasses search for their own
 * name first and fall back here.
 */
package com.calbedor.yinchuannews.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calbedor.fragment.TabFragment;
import com.calbedor.types.Channel;
import com.calbedor.view.TopBar;
import com.calbedor.weather.fragment.WeatherTitleViewController;
import com.calbedor.yinchuannews.R;

import java.util.List;

import org.json.JSONException;

public class NewsTabFragment extends TabFragment {

	public static final String CHANNEL_NAME="银川";
	
	public static final String EXTRA_SELECT_PAGE= "select_page";

	private String mSelectPageName;
	
	private WeatherTitleViewController mWeatherViewController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments to be set before the fragment is created, since getArguments() is
		// dereferenced directly.
		mSelectPageName = getArguments().getString(EXTRA_SELECT_PAGE);
		// Created in onCreate so that onStart and onStop, which come later in the lifecycle, find
		// it ready.
		mWeatherViewController = new WeatherTitleViewController(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void updateTopBar(TopBar topbar) {
		super.updateTopBar(topbar);
		System.out.println("Fragment: updateChildTopBar activity: " + getActivity() +" resources: " + getResources());
		if( topbar != null ) {
			topbar.setTitleText("银川新闻");
			// isAdded guards getResources(), which needs an attached activity; the weather view is
			// weather_view_height tall, vertically centred and placed right of the title.
			if (mWeatherViewController != null && isAdded()) {
				View v = mWeatherViewController.getView();
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.weather_view_height));
				params.addRule(RelativeLayout.RIGHT_OF, R.id.topbar_title);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				topbar.addView(v, params);
			}
		}
	}

	@Override
	public String getUrl() {
		// Appends to the parent's base URL, e.g. a base of news/ yields news/index.json.
		return super.getUrl() + "index.json";
	}

	@Override
	protected List<Channel> createChannelList(String json) throws JSONException {
		List<Channel> channelList = super.createChannelList(json);
		for (Channel channel : channelList) {
			// 设定子频道的类型
			channel.setType("20011");
		}
		return channelList;
	}

	@Override
	public void onStop() {
		super.onStop();
		mWeatherViewController.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
		mWeatherViewController.onStart();
	}
	
	@Override
	protected int getInitPage() {
		for (int i = 0 ; i < getChannelList().size() ; i ++) {
			Channel c = getChannelList().get(i);
			// Exact match via equals, unlike the subclasses' contains; a title that merely
			// includes CHANNEL_NAME does not count here.
			if (c.getTitle().equals(CHANNEL_NAME)) {
				return i;
			}
		}
		return super.getInitPage();
	}
}
