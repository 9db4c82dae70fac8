/*
 * Chooses the first channel whose title contains this class's CHANNEL_NAME as the starting tab,
 * otherwise deferring to NewsTabFragment's exact match on its own name, and gives the tab its
 * title.
 */
package com.calbedor.yinchuannews.news;

import com.calbedor.types.Channel;

public class FoodFragment extends NewsTabFragment {
	
	public static final String CHANNEL_NAME="美食";

	@Override
	protected int getInitPage() {
		for (int i = 0 ; i < getChannelList().size() ; i ++) {
			Channel c = getChannelList().get(i);
			if (c.getTitle().contains(CHANNEL_NAME)) {
				return i;
			}
		}
		return super.getInitPage();
	}

	
	@Override
	public String getTitle() {
		return "吃客美食";
	}

}
