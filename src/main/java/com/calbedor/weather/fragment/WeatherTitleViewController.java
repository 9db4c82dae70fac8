/*
 * Shows today's weather as an icon plus week and temperature text in a title-bar view, and opens a
 * weather channel when tapped. getView inflates the view lazily and caches it, while updateView
 * refreshes it from the application's stored weather info and does nothing until getView has run.
 * Callers pair onStart, which registers the update receiver, asks for a weather refresh and
 * redraws, with onStop, which unregisters and hides the view.
 */
package com.calbedor.weather.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.app.TRSApplication;
import com.calbedor.types.Channel;
import com.calbedor.weather.GetWeatherTask;
import com.calbedor.weather.WeatherInfo;
import com.calbedor.yinchuannews.MyApplication;
import com.calbedor.yinchuannews.R;

public class WeatherTitleViewController {

	private Context context;
	private TRSApplication.WeatherInfoUpdatedReceiver mWeatherInfoReceiver;
	private View view;
	private ViewGroup parent;
	private ImageView img;
	private TextView weekAndTemp;

	public WeatherTitleViewController(Context context) {
		this.context = context;
		// Ignores the info passed in and redraws from the application's stored copy, so both
		// update paths show the same data.
		mWeatherInfoReceiver = new TRSApplication.WeatherInfoUpdatedReceiver() {

			@Override
			protected void onReceive(Context context, WeatherInfo info) {
				updateView();
			}
		};
	}

	public View getView() {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.weather_view,
					null);
			img = (ImageView) view.findViewById(R.id.img);
			weekAndTemp = (TextView) view.findViewById(R.id.week_and_temp);
			updateView();
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The click only sends a menu-switch broadcast carrying a weather channel,
					// leaving the actual navigation to whoever listens for that action.
					Channel ch = new Channel();
					ch.setTitle("天气信息");
					ch.setType("2016");
					ch.setPic("drawable://menu_weather");
					ch.setUrl("http://www.citynews.example/mobile/ztk/");
					Intent i = new Intent("com.calbedor.action.switch_menu");
					i.putExtra("channel", ch);
					context.sendBroadcast(i);
				}
			});
		}
		return view;
	}

	private void updateView() {
		if (view != null) {
			WeatherInfo info = MyApplication.app().getWeatherInfo();
			WeatherInfo.Weather today = null;
			if (info != null) {
				today = info.getTodayWeather();
			}
			if (today != null) {
				view.setVisibility(View.VISIBLE);
				String iconName = WeatherMainFragment.getIconFromText(today.weather);
				// Maps the weather text to a drawable name and resolves it by name at runtime;
				// getIdentifier gives 0 when no such drawable exists.
				int icon = context.getResources().getIdentifier(iconName,
						"drawable", context.getPackageName());
				img.setImageResource(icon);
				weekAndTemp.setText(String.format("%s\n%s", info.Week, today.temp));
			} else {
				//没有天气信息的时候Title的右上角不显示
				view.setVisibility(View.GONE);
			}
		}
	}

	public void onStart() {
		mWeatherInfoReceiver.register(context);
		GetWeatherTask.updateWeatherInfo(context);
		updateView();
	}

	public void onStop() {
		mWeatherInfoReceiver.unregister(context);
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}
}
