/*
 * Starts loading the channel list when its view is created, then gives the pager an adapter that
 * builds each channel's fragment through TRSApplication.createFragment. The adapter's
 * setPrimaryItem and finishUpdate track which child page is current and tell pages when they are
 * shown or hidden. onDisplay and onHide pass this fragment's own visibility on to that page.
 */
package com.calbedor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.calbedor.app.TRSApplication;
import com.calbedor.mobile.R;
import com.calbedor.types.Channel;
import com.calbedor.wcm.LoadWCMJsonTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sub-channels as tabs: the channel list at getUrl() ({"datas":[{"title","url","type"}...]}), one
 * page per channel showing the fragment of its type; it opens on getInitPage().
 */
public class TabFragment extends AbsUrlFragment {
	private List<Channel> mChannelList = new ArrayList<Channel>();
	private PagerSlidingTabStrip mTab;
	private ViewPager mPager;
	private View mLoadingView;
	/**
	 * mPrimary is the page the pager last made current; mDisplayed is the one last told it is
	 * shown.
	 */
	private Fragment mPrimary;
	private Fragment mDisplayed;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_fragment, container, false);
		mTab = (PagerSlidingTabStrip) view.findViewById(R.id.tab);
		mPager = (ViewPager) view.findViewById(R.id.pager);
		mLoadingView = view.findViewById(R.id.loading_view);
		new LoadWCMJsonTask(getActivity()) {
			@Override
			public void onDataReceived(String data, boolean fromCache) throws Exception {
				// The reply can arrive after the view is destroyed; it is then dropped rather than
				// touching a pager that no longer exists.
				if (getView() != null) {
					mChannelList = createChannelList(data);
					showChannels();
				}
			}

			@Override
			protected void onEnd() {
				mLoadingView.setVisibility(View.GONE);
			}
		}.start(getUrl());
		return view;
	}

	protected List<Channel> createChannelList(String json) throws JSONException {
		List<Channel> list = new ArrayList<Channel>();
		// A reply without a datas array throws JSONException out of onDataReceived.
		JSONArray datas = new JSONObject(json).getJSONArray("datas");
		for (int i = 0; i < datas.length(); i++) {
			list.add(new Channel(datas.getJSONObject(i)));
		}
		return list;
	}

	public List<Channel> getChannelList() {
		return mChannelList;
	}

	protected int getInitPage() {
		return 0;
	}

	public PagerSlidingTabStrip getTab() {
		return mTab;
	}

	private void showChannels() {
		mPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				Fragment fragment = TRSApplication.app().createFragment(mChannelList.get(position));
				// A channel whose type has no fragment still gets a blank page, so pages and tabs
				// keep the same count.
				return fragment != null ? fragment : new Fragment();
			}

			@Override
			public int getCount() {
				return mChannelList.size();
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return mChannelList.get(position).getTitle();
			}

			@Override
			public void setPrimaryItem(ViewGroup container, int position, Object object) {
				super.setPrimaryItem(container, position, object);
				mPrimary = (Fragment) object;
			}

			@Override
			public void finishUpdate(ViewGroup container) {
				super.finishUpdate(container);
				// the page's view exists once the transaction is done: then it is told it is shown
				if (mPrimary != mDisplayed && mPrimary != null && mPrimary.getView() != null) {
					// The old page hears onHide before the new one hears notifyDisplay.
					if (mDisplayed instanceof AbsTRSFragment) {
						((AbsTRSFragment) mDisplayed).onHide();
					}
					mDisplayed = mPrimary;
					if (mDisplayed instanceof AbsTRSFragment) {
						((AbsTRSFragment) mDisplayed).notifyDisplay();
					}
				}
			}
		});
		// Moves to the initial page without animation before the strip is bound to the pager.
		mPager.setCurrentItem(getInitPage(), false);
		mTab.setViewPager(mPager);
	}

	@Override
	public void onDisplay() {
		// Showing this fragment again re-shows only its current page; nothing happens before the
		// pager has displayed one.
		if (mDisplayed instanceof AbsTRSFragment) {
			((AbsTRSFragment) mDisplayed).notifyDisplay();
		}
	}

	@Override
	public void onHide() {
		if (mDisplayed instanceof AbsTRSFragment) {
			((AbsTRSFragment) mDisplayed).onHide();
		}
	}
}
