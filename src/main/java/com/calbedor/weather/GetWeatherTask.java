/*
 * updateWeatherInfo starts a task for CITY_ID. doInBackground builds the URL from the id, parses
 * the forecast and returns null on any failure, which onPostExecute then ignores.
 */
package com.calbedor.weather;

import android.content.Context;

import com.calbedor.app.TRSApplication;
import com.calbedor.util.AsyncTask;
import com.calbedor.util.log.Log;

import net.endlessstudio.util.Util;

import org.json.JSONObject;

/**
 * Fetches the six-day forecast of a city by its id ({"weatherinfo":{"date_y","week","index_d",
 * "temp1".."weather1".."wind1"..}}) and hands it to TRSApplication, which tells the
 * WeatherInfoUpdatedReceivers. A failed fetch keeps the weather the application holds.
 */
public class GetWeatherTask extends AsyncTask<String, Void, WeatherInfo> {
	public static final String CITY_ID = "101170101";
	private static final String URL = "http://m.weather.com.cn/data/%s.html";

	private Context mContext;

	public GetWeatherTask(Context context) {
		mContext = context;
	}

	public static void updateWeatherInfo(Context context) {
		new GetWeatherTask(context).execute(CITY_ID);
	}

	@Override
	protected WeatherInfo doInBackground(String... params) {
		try {
			JSONObject json = new JSONObject(Util.getString(mContext, String.format(URL, params[0]), "utf-8"))
					.getJSONObject("weatherinfo");
			WeatherInfo info = new WeatherInfo();
			info.Date_1 = json.getString("date_y");
			info.Week = json.getString("week");
			// index_d is optional and becomes an empty string when absent; date_y and week are
			// required, and a missing one fails the whole fetch.
			info.Index_d = json.optString("index_d");
			// Days are read from temp1 upward and stop at the first missing tempN. Keys temp1 to
			// temp6 give six entries, today first; a missing weatherN or windN fails the fetch.
			for (int i = 1; json.has("temp" + i); i++) {
				WeatherInfo.Weather w = new WeatherInfo.Weather();
				w.temp = json.getString("temp" + i);
				w.weather = json.getString("weather" + i);
				w.wind = json.getString("wind" + i);
				info.weatherList.add(w);
			}
			return info;
		} catch (Exception e) {
			Log.w("GetWeatherTask", "weather of " + params[0], e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(WeatherInfo info) {
		if (info != null) {
			TRSApplication.app().setWeatherInfo(info);
		}
	}
}
