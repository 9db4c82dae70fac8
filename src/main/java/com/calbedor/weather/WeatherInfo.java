package com.calbedor.weather;

import java.util.ArrayList;
import java.util.List;

/**
 * The forecast of a city: the date and week of its first day, the dress index and one Weather a day,
 * today first. The field names are the JSON keys WeatherMainFragment reads from Gson.
 */
public class WeatherInfo {
	public static class Weather {
		public String temp;
		public String weather;
		public String wind;
	}

	public String Date_1;
	public String Week;
	public String Index_d;
	public List<Weather> weatherList = new ArrayList<Weather>();

	/** Today's weather, or null when the forecast has no day. */
	public Weather getTodayWeather() {
		return weatherList == null || weatherList.isEmpty() ? null : weatherList.get(0);
	}
}
