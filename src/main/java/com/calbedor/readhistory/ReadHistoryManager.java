package com.calbedor.readhistory;

import android.content.Context;
import android.content.SharedPreferences;

import com.calbedor.types.ListItem;

/**
 * Remembers which entries were read (by url) and when each list URL was last refreshed.
 */
public class ReadHistoryManager {
	private static ReadHistoryManager sInstance;

	private final SharedPreferences mPrefs;

	private ReadHistoryManager(Context context) {
		mPrefs = context.getApplicationContext().getSharedPreferences("read_history", Context.MODE_PRIVATE);
	}

	public static synchronized ReadHistoryManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ReadHistoryManager(context);
		}
		return sInstance;
	}

	public boolean hasRead(ListItem item) {
		return item.getUrl() != null && mPrefs.getBoolean("read:" + item.getUrl(), false);
	}

	public void setRead(ListItem item) {
		if (item.getUrl() != null) {
			mPrefs.edit().putBoolean("read:" + item.getUrl(), true).commit();
		}
	}

	/** When the URL was last refreshed, 0 if never. */
	public long getTime(String url) {
		return mPrefs.getLong("time:" + url, 0);
	}

	public void setTime(String url, long time) {
		mPrefs.edit().putLong("time:" + url, time).commit();
	}
}
