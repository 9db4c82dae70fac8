/*
 * Shows the city list and lets the user choose a departure or an arrival city, depending on the
 * mode extra. Cities load from a bundled JSON asset; if loading fails, the activity finishes at
 * once. The cities already chosen may arrive as City objects or as name strings, and they are
 * marked in the adapter. A valid tap returns both cities as the activity result, sends the same
 * data in a broadcast, and closes the screen.
 */
package com.calbedor.yinchuannews.train.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.util.log.Log;
import com.calbedor.yinchuannews.R;
import com.calbedor.yinchuannews.train.entity.CityInfo;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SelectCityActivity extends TRSFragmentActivity {

	public static final String ACTION_CITY_SELECTED = "com.calbedor.yinchuannews.action.city_selected";
	public static final String EXTRA_MODE = "mode";
	public static final String EXTRA_SELECTED_DEPART_CITY = "selected_depart_city";
	public static final String EXTRA_SELECTED_ARRIVE_CITY = "selected_arrive_city";

	/**
	 * The mode picks which of the adapter's two selections a tap changes; any value other than
	 * these two makes taps do nothing.
	 */
	public static final int MODE_DEPART = 0, MODE_ARRIVE = 1;

	private CityInfo cityInfo;
	private CityAdapter adapter;
	private StickyListHeadersListView list;
	private int mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// load city info
		try {
			// Loading happens first because getCity below searches cityInfo for cities passed by
			// name.
			cityInfo = new CityInfo(this, "assets://train_city.json");
		} catch (Exception e) {
			e.printStackTrace();
			Log.w("SelectAirPortActivity", "parse airport info error");
			finish();
			return;
		}

		// get parameters
		mode = getIntent().getIntExtra(EXTRA_MODE, MODE_DEPART);
		// A city missing from the intent, or one whose name is not found, becomes null, and the
		// adapter marks no row for it.
		CityInfo.City departCity = getCity(getIntent().getSerializableExtra(EXTRA_SELECTED_DEPART_CITY));
		CityInfo.City arriveCity = getCity(getIntent().getSerializableExtra(EXTRA_SELECTED_ARRIVE_CITY));

		// Any mode other than MODE_DEPART gets the arrival title.
		setTitle(mode == MODE_DEPART ? "选择出发城市" : "选择到达城市");
		setContentView(R.layout.flight_select_airport);

		list = (StickyListHeadersListView) findViewById(R.id.list);
		// Both icon ids are 0, so selected rows get no visible marker in this screen.
		adapter = new CityAdapter(this, cityInfo, 0, 0);
		adapter.setSelectedDepartItem(departCity);
		adapter.setSelectedArriveItem(arriveCity);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mode == MODE_DEPART) { // select depart city
					// A city already chosen as the arrival cannot also be chosen as the departure;
					// with no arrival chosen the index is -1, so every position is accepted.
					if (adapter.getSelectedArriveItemIndex() != position) {
						adapter.setSelectedDepartItem(position);
						Intent resultData = new Intent();
						// Both cities are returned so the caller gets the full pair; the side not
						// yet chosen is null.
						resultData.putExtra(EXTRA_SELECTED_DEPART_CITY, adapter.getSelectedDepartItem());
						resultData.putExtra(EXTRA_SELECTED_ARRIVE_CITY, adapter.getSelectedArriveItem());
						adapter.notifyDataSetChanged();
						setResult(RESULT_OK, resultData);
						sendResultBroadcast();
						finish();
					} else {
						Toast.makeText(SelectCityActivity.this, "您选择的出发城市与到达城市相同, 请重新选择", Toast.LENGTH_SHORT).show();
					}
				} else if (mode == MODE_ARRIVE) { // select arrive city
					if (adapter.getSelectedDepartItemIndex() != position) {
						adapter.setSelectedArriveItem(position);
						Intent resultData = new Intent();
						resultData.putExtra(EXTRA_SELECTED_DEPART_CITY, adapter.getSelectedDepartItem());
						resultData.putExtra(EXTRA_SELECTED_ARRIVE_CITY, adapter.getSelectedArriveItem());
						adapter.notifyDataSetChanged();
						setResult(RESULT_OK, resultData);
						sendResultBroadcast();
						finish();
					} else {
						Toast.makeText(SelectCityActivity.this, "您选择的到达城市与出发城市相同, 请重新选择", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * The broadcast carries the mode and both cities, so receivers that did not start this
	 * activity for a result still learn the choice.
	 */
	private void sendResultBroadcast() {
		Intent response = new Intent(ACTION_CITY_SELECTED);
		response.putExtra(EXTRA_MODE, mode);
		response.putExtra(EXTRA_SELECTED_DEPART_CITY, adapter.getSelectedDepartItem());
		response.putExtra(EXTRA_SELECTED_ARRIVE_CITY, adapter.getSelectedArriveItem());
		sendBroadcast(response);
	}

	/**
	 * Accepts a city name, which is resolved to the first city with that exact name in province
	 * order, or a City object, which is used as given; anything else gives null.
	 */
	private CityInfo.City getCity(Object cityObj) {
		if (cityObj != null) {
			if (cityObj instanceof String) {
				for (CityInfo.Province province : cityInfo.provinces) {
					for (CityInfo.City city : province.cities) {
						if (city.name.equals(cityObj)) {
							return city;
						}
					}
				}
			} else if (cityObj instanceof CityInfo.City) {
				return (CityInfo.City) cityObj;
			}
		}
		return null;
	}

}
