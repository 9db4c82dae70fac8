/*
 * Shows a city weather screen: the current temperature comes from a web service, and a four-day
 * forecast comes from the application's stored weather info. onCreateView inflates the layout,
 * looks up the views, asks for a weather update, registers a receiver, then starts a background
 * thread. That thread hands its result to the main thread through a Handler message: 1 on success,
 * 2 on IOException. The forecast is turned into JSON with Gson, flattened into two maps by
 * dataFactory, and written into the views by showView. This happens after message 1 and again each
 * time the receiver gets new info.
 */
package com.calbedor.weather.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.calbedor.app.TRSApplication;
import com.calbedor.fragment.AbsTRSFragment;
import com.calbedor.view.TopBar;
import com.calbedor.weather.GetWeatherTask;
import com.calbedor.weather.WeatherInfo;
import com.calbedor.yinchuannews.R;
import com.calbedor.yinchuannews.util.RegularExpression;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.endlessstudio.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONML;
import org.json.JSONObject;
import org.json.XMLTokener;

public class WeatherMainFragment extends AbsTRSFragment {
	/**
	 * Latest forecast, from TRSApplication at creation and replaced by the receiver; showForecast
	 * serializes whatever is held here.
	 */
	private WeatherInfo weatherInfo;
	private Map<String, String> mWeatherDataMap = new HashMap<String, String>(); // 天气信息Map
	/**
	 * Keys weekTemC, weekDesc and windDesc, each a six-element array in weatherList order;
	 * showView treats index 0 as today and 1 to 3 as the next three days.
	 */
	private Map<String, String[]> mWeatherGatherMap = new HashMap<String, String[]>();
	// 布局View
	private View mMainView;

	private ImageView mTodayImg;
	private ImageView mImg1;
	private ImageView mImg2;
	private ImageView mImg3;

	private TextView mTodayWind;
	private TextView mWind1;
	private TextView mWind2;
	private TextView mWind3;
	private TextView mDesc1;
	private TextView mDesc2;
	private TextView mDesc3;
	private TextView mTemp1;
	private TextView mTemp2;
	private TextView mTemp3;
	private TextView mWeek1;
	private TextView mWeek2;
	private TextView mWeek3;
	private TextView mTodayTemperature;
	private TextView mTodayTemperatureDesc;

	private View mLoadingView;

	private TextView mCurrTempTextView;// 当前温度
	/**
	 * Raw XML text written by the background thread and read by the handler only after message 1
	 * arrives.
	 */
	private String mCurrTemp;
	private View mSplitLeft;
	private View mSplitRight;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initViewParams must run after mMainView is assigned, and before the thread starts,
		// because the handler uses the loading and split views it finds.
		super.onCreateView(inflater, container, savedInstanceState);
		// 加载布局
		mMainView = LayoutInflater.from(getActivity()).inflate(R.layout.yc_weather, null);

		// 初始化布局参数
		initViewParams(mMainView);

		// 更新天气信息
		GetWeatherTask.updateWeatherInfo(getActivity());
		weatherInfo = TRSApplication.app().getWeatherInfo();
		// Registered here and unregistered in onDestroyView, so forecast updates only reach this
		// fragment while its view exists.
		mWeatherInfoReceiver.register(getActivity());

		// Hidden again by the handler on both success and failure.
		mLoadingView.setVisibility(View.VISIBLE);

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Network work runs off the main thread; only the handler touches views.
				Message msg = new Message();
				try {
					mCurrTemp = Util.getString(getActivity(),
							"http://webservice.36wu.com/weatherService.asmx/getRealTimeWeatherByCityId?CityId=101170101&UserId=YOUR_USER_ID",
							"UTF-8");
					// mCurrTemp is assigned before the message is sent, so the handler sees the
					// downloaded text.
					msg.what = 1;
					handler.sendMessage(msg);
				} catch (IOException e) {
					msg.what = 2;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}

		}).start();
		return mMainView;
	}

	/**
	 * Created on the main thread during fragment construction, so handleMessage runs where views
	 * may be changed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					mLoadingView.setVisibility(View.GONE);
					// The split views are shown only after a successful download; failure leaves
					// them as laid out.
					mSplitLeft.setVisibility(View.VISIBLE);
					mSplitRight.setVisibility(View.VISIBLE);
					// JSONML turns the XML into nested objects whose children sit in "childNodes"
					// arrays; the fifth child's own children, as a JSON string, go through
					// delCharacter to become the temperature text.
					XMLTokener xmlTokener = new XMLTokener(mCurrTemp);
					JSONObject xmlToJSONObject = JSONML.toJSONObject(xmlTokener);

					mCurrTempTextView.setText(RegularExpression.delCharacter(xmlToJSONObject.getJSONArray("childNodes").getJSONObject(4)
							.getJSONArray("childNodes").toString()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				showForecast();
				break;

			case 2:
				mLoadingView.setVisibility(View.GONE);
				// The toast needs a Context, so it is skipped when the fragment is no longer
				// attached.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "抱歉,数据错误！", Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	};

	/** The forecast comes later when the screen opens before it: shown once the application has it. */
	private TRSApplication.WeatherInfoUpdatedReceiver mWeatherInfoReceiver = new TRSApplication.WeatherInfoUpdatedReceiver() {
		@Override
		protected void onReceive(Context context, WeatherInfo info) {
			// Replaces the held forecast before redrawing, so later calls to showForecast also use
			// the newer data.
			weatherInfo = info;
			showForecast();
		}
	};

	/** Shows the forecast held; without a whole forecast the forecast part stays empty. */
	private void showForecast() {
		try {
			// A missing key or fewer than six weatherList entries throws JSONException, so
			// showView is skipped and the views keep their previous text.
			dataFactory(new Gson().toJson(weatherInfo));
			showView(mMainView);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mWeatherInfoReceiver.unregister(getActivity());
	}

	@Override
	public void onHide() {
	}

	@Override
	public void onDisplay() {
	}

	@Override
	protected void updateTopBar(TopBar topbar) {
		super.updateTopBar(topbar);
		topbar.setTitleText("银川天气");
	}

	@Override
	public String getTitle() {
		return "天气信息";
	}

	/**
	 * 初始化参数
	 * 
	 */
	private void initViewParams(View view) {
		// The caller passes mMainView, so lookups through mMainView and through view search the
		// same tree.
		mLoadingView = mMainView.findViewById(R.id.loading_view);
		mSplitLeft = mMainView.findViewById(R.id.split_left);
		mSplitRight = mMainView.findViewById(R.id.split_right);

		mCurrTempTextView = (TextView) mMainView.findViewById(R.id.todayTemId);
		mTodayTemperature = (TextView) view.findViewById(R.id.temperatureTextId);
		mTodayTemperatureDesc = (TextView) view.findViewById(R.id.temperatureDescTextId);
		mTodayWind = (TextView) view.findViewById(R.id.windTextId);

		mTodayImg = (ImageView) view.findViewById(R.id.todayImgId);

		mWeek1 = (TextView) view.findViewById(R.id.week1);
		mWeek2 = (TextView) view.findViewById(R.id.week2);
		mWeek3 = (TextView) view.findViewById(R.id.week3);

		mImg1 = (ImageView) view.findViewById(R.id.icon1);
		mImg2 = (ImageView) view.findViewById(R.id.icon2);
		mImg3 = (ImageView) view.findViewById(R.id.icon3);

		mTemp1 = (TextView) view.findViewById(R.id.temperatureText1);
		mTemp2 = (TextView) view.findViewById(R.id.temperatureText2);
		mTemp3 = (TextView) view.findViewById(R.id.temperatureText3);

		mDesc1 = (TextView) view.findViewById(R.id.temperatureDescText1);
		mDesc2 = (TextView) view.findViewById(R.id.temperatureDescText2);
		mDesc3 = (TextView) view.findViewById(R.id.temperatureDescText3);

		mWind1 = (TextView) view.findViewById(R.id.windText1);
		mWind2 = (TextView) view.findViewById(R.id.windText2);
		mWind3 = (TextView) view.findViewById(R.id.windText3);

	}

	/**
	 * 加载数据都Map中
	 * 
	 * @param result
	 * @throws JSONException
	 */
	private void dataFactory(String result) throws JSONException {

		// The maps are cleared before parsing; if parsing then fails, showView is not reached, so
		// partly filled maps are never displayed.
		mWeatherDataMap.clear();
		JSONObject obj = new JSONObject(result);
		String date = obj.getString("Date_1");
		mWeatherDataMap.put("date_y", date);
		String week = obj.getString("Week");
		mWeatherDataMap.put("week", week);

		String dressIndexDesc = obj.getString("Index_d");
		mWeatherDataMap.put("dressIndexDesc", dressIndexDesc);

		JSONArray arr = obj.getJSONArray("weatherList");
		mWeatherGatherMap.clear();
		// Indices 0 to 5 are read one by one; getJSONObject throws if the array is shorter.
		String[] weekTemC = new String[] { arr.getJSONObject(0).getString("temp"), arr.getJSONObject(1).getString("temp"),
				arr.getJSONObject(2).getString("temp"), arr.getJSONObject(3).getString("temp"), arr.getJSONObject(4).getString("temp"),
				arr.getJSONObject(5).getString("temp") };
		mWeatherGatherMap.put("weekTemC", weekTemC);
		String[] weekDesc = new String[] { arr.getJSONObject(0).getString("weather"), arr.getJSONObject(1).getString("weather"),
				arr.getJSONObject(2).getString("weather"), arr.getJSONObject(3).getString("weather"),
				arr.getJSONObject(4).getString("weather"), arr.getJSONObject(5).getString("weather") };
		mWeatherGatherMap.put("weekDesc", weekDesc);
		String[] windDesc = new String[] { arr.getJSONObject(0).getString("wind"), arr.getJSONObject(1).getString("wind"),
				arr.getJSONObject(2).getString("wind"), arr.getJSONObject(3).getString("wind"), arr.getJSONObject(4).getString("wind"),
				arr.getJSONObject(5).getString("wind") };
		mWeatherGatherMap.put("windDesc", windDesc);

	}

	/**
	 * 显示View
	 */
	private void showView(View view) {
		String resourceStr;
		Resources resource;
		int resourceId;
		DisplayMetrics dm = new DisplayMetrics();
		// Skipped when detached, since display metrics, resources and the package name all come
		// from the activity.
		if (getActivity() != null) {
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

			// The width is divided by 3 as an integer before the density margin is subtracted; for
			// 1080 px at density 3: 1080/3 = 360, 360 - 60*3 = 180 px.
			int imgSize = (int) (dm.widthPixels / 3 - 60 * dm.density); // 图片高度
			// 底色
			View weatherLayout = view.findViewById(R.id.weatherLayoutId);

			// 取日期字符串的第六个字符，选择对应的背景图
			String date = mWeatherDataMap.get("date_y").replaceAll("[a-zA-Z]", "");
			// Letters are stripped first, so the sixth remaining character picks the drawable
			// name; a '3' there looks up weather_3. A stripped date shorter than six characters
			// throws StringIndexOutOfBoundsException.
			char timeSchedule = date.charAt(5);
			resourceStr = "weather_" + timeSchedule;
			resource = getResources();
			resourceId = resource.getIdentifier(resourceStr, "drawable", getActivity().getPackageName());
			weatherLayout.setBackgroundResource(resourceId);

			mTodayImg.setBackgroundResource(R.drawable.icon_weather_haze);
			// Half the screen width times 0.45; at 1080 px that is 540 * 0.45 = 243 px, square.
			mTodayImg.getLayoutParams().width = (int) (dm.widthPixels / 2 * 0.45);
			mTodayImg.getLayoutParams().height = (int) (dm.widthPixels / 2 * 0.45);

			// 天气状态
			mTodayTemperature.setText(mWeatherGatherMap.get("weekTemC")[0]);
			mTodayTemperatureDesc.setText(mWeatherGatherMap.get("weekDesc")[0]);
			mTodayWind.setText(mWeatherGatherMap.get("windDesc")[0]);
			// The flags pick the offset: both false gives the next day, plus gives two days ahead,
			// doublePlus three. This matches forecast indices 1, 2 and 3.
			mWeek1.setText(getWeekFromText(mWeatherDataMap.get("week"), false, false));
			mWeek2.setText(getWeekFromText(mWeatherDataMap.get("week"), true, false));
			mWeek3.setText(getWeekFromText(mWeatherDataMap.get("week"), false, true));

			// The icon name comes from the day's description and is resolved to a drawable id by
			// name at run time.
			mImg1.setBackgroundResource(resource.getIdentifier(getIconFromText(mWeatherGatherMap.get("weekDesc")[1]), "drawable",
					getActivity().getPackageName()));
			mImg1.getLayoutParams().height = imgSize;
			mImg1.getLayoutParams().width = imgSize;
			mImg2.setBackgroundResource(resource.getIdentifier(getIconFromText(mWeatherGatherMap.get("weekDesc")[2]), "drawable",
					getActivity().getPackageName()));
			mImg2.getLayoutParams().height = imgSize;
			mImg2.getLayoutParams().width = imgSize;
			mImg3.setBackgroundResource(resource.getIdentifier(getIconFromText(mWeatherGatherMap.get("weekDesc")[3]), "drawable",
					getActivity().getPackageName()));
			mImg3.getLayoutParams().width = imgSize;
			mImg3.getLayoutParams().height = imgSize;

			// 第二天至第四天
			mTemp1.setText(mWeatherGatherMap.get("weekTemC")[1]);
			mTemp2.setText(mWeatherGatherMap.get("weekTemC")[2]);
			mTemp3.setText(mWeatherGatherMap.get("weekTemC")[3]);

			mDesc1.setText(mWeatherGatherMap.get("weekDesc")[1]);
			mDesc2.setText(mWeatherGatherMap.get("weekDesc")[2]);
			mDesc3.setText(mWeatherGatherMap.get("weekDesc")[3]);

			mWind1.setText(mWeatherGatherMap.get("windDesc")[1]);
			mWind2.setText(mWeatherGatherMap.get("windDesc")[2]);
			mWind3.setText(mWeatherGatherMap.get("windDesc")[3]);

		}
	}

	/**
	 * 根据文字显示图标
	 * 
	 * @param currWeather
	 * @return
	 */
	public static String getIconFromText(String currWeather) {

		// For a changing forecast only the part before 转 picks the icon; "小雨转多云" gives "小雨", then
		// icon_weather_lightrain.
		if (currWeather.contains("转")) {
			currWeather = currWeather.replace("转", "$").split("\\$")[0];
		}

		String returnStr = "icon_weather_";
		String resourceStr = "";
		// The checks are exact matches and at most one can hold, so their order does not matter.
		if (currWeather.equals("晴")) {
			resourceStr = returnStr + "clear";
		}
		if (currWeather.equals("多云")) {
			resourceStr = returnStr + "cloudy";
		}
		if (currWeather.equals("阴")) {
			resourceStr = returnStr + "overcast";
		}
		if (currWeather.equals("雾")) {
			resourceStr = returnStr + "fog";
		}
		if (currWeather.equals("阵雨")) {
			resourceStr = returnStr + "showers";
		}
		if (currWeather.equals("雷阵雨")) {
			resourceStr = returnStr + "thunderstorm";
		}
		if (currWeather.equals("雨夹雪")) {
			resourceStr = returnStr + "rainandsnow";

		}
		if (currWeather.equals("小雨")) {
			resourceStr = returnStr + "lightrain";

		}
		if (currWeather.equals("中雨") || currWeather.equals("大雨")) {
			resourceStr = returnStr + "rain";

		}
		if (currWeather.equals("暴雨") || currWeather.equals("大暴雨") || currWeather.equals("特大暴雨")) {
			resourceStr = returnStr + "storm";
		}
		if (currWeather.equals("阵雪")) {
			resourceStr = returnStr + "scatteredsnow";
		}
		if (currWeather.equals("小雪")) {
			resourceStr = returnStr + "flurries";
		}
		if (currWeather.equals("中雪")) {
			resourceStr = returnStr + "icesnow";
		}
		if (currWeather.equals("大雪")) {
			resourceStr = returnStr + "snow";
		}
		if (currWeather.equals("暴雪")) {
			resourceStr = returnStr + "icy";
		}

		// Any description not listed falls back to the clear icon, so every call returns a
		// drawable name.
		if (resourceStr.length() == 0) {
			resourceStr = "icon_weather_clear";

		}

		return resourceStr;
	}

	/**
	 * 根据当前星期文字取后面几天的星期
	 * 
	 * @param currWeekString
	 * @return
	 */
	private String getWeekFromText(String currWeekString, boolean plus, boolean doublePlus) {
		// Accepts both "星期二" and "二"; the prefix is removed before matching.
		String temp = currWeekString.replace("星期", "");

		if (temp.equals("一")) {
			// The plus flag is tested before doublePlus, so plus wins if both are true; Monday
			// gives 星期二, 星期三 or 星期四.
			return plus == true ? "星期三" : (doublePlus == true ? "星期四" : "星期二");
		} else if (temp.equals("二")) {
			return plus == true ? "星期四" : (doublePlus == true ? "星期五" : "星期三");
		} else if (temp.equals("三")) {
			return plus == true ? "星期五" : (doublePlus == true ? "星期六" : "星期四");
		} else if (temp.equals("四")) {
			return plus == true ? "星期六" : (doublePlus == true ? "星期天" : "星期五");
		} else if (temp.equals("五")) {
			return plus == true ? "星期天" : (doublePlus == true ? "星期一" : "星期六");
		} else if (temp.equals("六")) {
			return plus == true ? "星期一" : (doublePlus == true ? "星期二" : "星期天");
		} else if (temp.equals("天")) {
			return plus == true ? "星期二" : (doublePlus == true ? "星期三" : "星期一");
		} else {
			// Unrecognized text, including 星期日 written with 日, yields an empty label rather than
			// an exception.
			return "";
		}
	}

}
