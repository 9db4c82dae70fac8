package com.calbedor.app;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calbedor.fragment.AbsTRSFragment;
import com.calbedor.fragment.AbsUrlFragment;
import com.calbedor.types.Channel;
import com.calbedor.types.FirstClassMenu;
import com.calbedor.userinfo.UserInfo;
import com.calbedor.util.log.Log;

import net.endlessstudio.util.Util;

import org.json.JSONObject;

import java.io.File;

/**
 * The framework's application: holds the first-class menu and the signed-in user.
 */
public abstract class TRSApplication extends Application {
	private static TRSApplication sApp;

	private FirstClassMenu mFirstClassMenu;
	private JSONObject mTypeFragmentMap;

	public static TRSApplication app() {
		return sApp;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sApp = this;
		UserInfo.load(this);
	}

	protected abstract String getApplicationConfigUrl();

	protected abstract String getFirstClassUrl();

	/** The menu, read from getFirstClassUrl() the first time it is asked for. */
	public synchronized FirstClassMenu getFirstClassMenu() {
		if (mFirstClassMenu == null) {
			try {
				mFirstClassMenu = new FirstClassMenu(new JSONObject(Util.getString(this, getFirstClassUrl(), "utf-8")));
			} catch (Exception e) {
				Log.w("TRSApplication", "first class menu", e);
			}
		}
		return mFirstClassMenu;
	}

	public synchronized void setFirstClassMenu(FirstClassMenu menu) {
		mFirstClassMenu = menu;
	}

	/**
	 * The fragment that shows a channel, chosen by its type through raw/type_fragment_map
	 * ({"type": "fragment class"}), with the channel and its url as arguments; null for an unknown type.
	 */
	public synchronized Fragment createFragment(Channel channel) {
		try {
			if (mTypeFragmentMap == null) {
				mTypeFragmentMap = new JSONObject(Util.getString(this, "raw://type_fragment_map", "utf-8"));
			}
		} catch (Exception e) {
			throw new IllegalStateException("raw/type_fragment_map", e);
		}
		String className = mTypeFragmentMap.optString(channel.getType(), null);
		if (className == null) {
			Log.w("TRSApplication", "no fragment for channel type " + channel.getType());
			return null;
		}
		Bundle args = new Bundle();
		args.putSerializable(AbsTRSFragment.EXTRA_CHANNEL, channel);
		args.putSerializable(AbsUrlFragment.EXTRA_URL, channel.getUrl());
		return Fragment.instantiate(this, className, args);
	}

	public File getTempDir() {
		File dir = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "temp");
		dir.mkdirs();
		return dir;
	}
}
