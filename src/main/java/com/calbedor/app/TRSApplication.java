package com.calbedor.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calbedor.fragment.AbsTRSFragment;
import com.calbedor.fragment.AbsUrlFragment;
import com.calbedor.types.Channel;
import com.calbedor.types.FirstClassMenu;
import com.calbedor.userinfo.UserInfo;
import com.calbedor.util.log.Log;
import com.calbedor.weather.WeatherInfo;

import net.endlessstudio.util.Util;

import org.json.JSONObject;

import java.io.File;

/**
 * The framework's application: holds the first-class menu, the signed-in user and the latest weather.
 */
public abstract class TRSApplication extends Application {
	/** Hears that the application got new weather (setWeatherInfo). */
	public static abstract class WeatherInfoUpdatedReceiver extends BroadcastReceiver {
		public static final String ACTION_WEATHER_INFO_UPDATED = "com.calbedor.action.weather_info_updated";

		protected abstract void onReceive(Context context, WeatherInfo info);

		@Override
		public final void onReceive(Context context, Intent intent) {
			onReceive(context, app().getWeatherInfo());
		}

		public void register(Context context) {
			context.registerReceiver(this, new IntentFilter(ACTION_WEATHER_INFO_UPDATED));
		}

		public void unregister(Context context) {
			context.unregisterReceiver(this);
		}
	}

	private static TRSApplication sApp;

	private FirstClassMenu mFirstClassMenu;
	private JSONObject mTypeFragmentMap;
	private WeatherInfo mWeatherInfo;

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
	 * "fragment class?name=EnumClass.CONSTANT" adds the argument name holding that enum constant.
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
		String[] parts = className.split("[?=]");
		if (parts.length == 3) {
			int dot = parts[2].lastIndexOf('.');
			try {
				args.putSerializable(parts[1], Enum.valueOf((Class) Class.forName(parts[2].substring(0, dot)), parts[2].substring(dot + 1)));
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(className, e);
			}
		}
		return Fragment.instantiate(this, parts[0], args);
	}

	/** The latest forecast (GetWeatherTask), or null before the first one arrives. */
	public WeatherInfo getWeatherInfo() {
		return mWeatherInfo;
	}

	public void setWeatherInfo(WeatherInfo info) {
		mWeatherInfo = info;
		sendBroadcast(new Intent(WeatherInfoUpdatedReceiver.ACTION_WEATHER_INFO_UPDATED));
	}

	public File getTempDir() {
		File dir = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "temp");
		dir.mkdirs();
		return dir;
	}
}
