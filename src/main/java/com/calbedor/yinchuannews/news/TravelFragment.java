package com.calbedor.yinchuannews.news;

import com.calbedor.types.Channel;

public class TravelFragment extends NewsTabFragment {
	
	public static final String CHANNEL_NAME="旅游";

	/**
	 * Opens on the first channel whose title contains this class's CHANNEL_NAME, else the parent's
	 * choice.
	 */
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
		return "畅游银川";
	}

}
