/*
 * Tests the travel menu and the two train queries, station to station and by train number, against
 * the backend the activities call. Helpers build TrainActivity on a given pager page, type a
 * number into the number tab and submit, pick a city by list position in SelectCityActivity, and
 * flatten a list row's texts onto one line. Result activities are built from the intent
 * TrainActivity started, and their lists fill asynchronously, so tests wait for an adapter. Other
 * tests check that the city receiver is released, that the picker refuses the other end's city,
 * input checks, and the no-data toasts.
 */
package com.calbedor.yinchuannews.train;

import static com.calbedor.testing.TestSupport.server;
import static com.calbedor.testing.TestSupport.text;
import static com.calbedor.testing.TestSupport.texts;
import static com.calbedor.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.app.TRSApplication;
import com.calbedor.types.Channel;
import com.calbedor.yinchuannews.R;
import com.calbedor.yinchuannews.flight.FlightQueryActivity;
import com.calbedor.yinchuannews.flight.TrainActivity;
import com.calbedor.yinchuannews.train.activity.SelectCityActivity;
import com.calbedor.yinchuannews.train.activity.TrainLineResultActivity;
import com.calbedor.yinchuannews.train.activity.TrainNumberResultActivity;
import com.calbedor.yinchuannews.train.entity.CityInfo;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class TrainTest {
	@Before
	public void startServer() {
		server();
	}

	private static SelectCityActivity pickCity(Intent i, int position) {
		// The picker is built from the given intent, and position serves as both the item's
		// position and its id.
		SelectCityActivity p = Robolectric.buildActivity(SelectCityActivity.class, i).setup().get();
		((StickyListHeadersListView) p.findViewById(R.id.list)).getWrappedList().performItemClick(null, position, position);
		// Idling delivers what the pick sends, so the train screen shows the chosen city at once.
		ShadowLooper.idleMainLooper();
		return p;
	}

	private static String row(ListView list, int i) {
		// Newlines become spaces, so a row's texts K915, 18:40 and so on read "K915 18:40 …".
		return texts(list.getAdapter().getView(i, null, list)).replace('\n', ' ');
	}

	/** The 车次 tab: types the number and submits. */
	private static TrainActivity number(String n) {
		// The number tab is pager page 1; its number field has the id text_arrive_city.
		TrainActivity t = trains(1);
		EditText e = (EditText) t.findViewById(R.id.text_arrive_city);
		e.setText(n);
		((View) e.getParent()).findViewById(R.id.submit).performClick();
		return t;
	}

	private static TrainActivity trains(int page) {
		TrainActivity t = Robolectric.buildActivity(TrainActivity.class).setup().get();
		((ViewPager) t.findViewById(R.id.pager)).setCurrentItem(page);
		ShadowLooper.idleMainLooper();
		return t;
	}

	/** The channel 交通出行: 航班查询 opens the flight query, 列车查询 the train query. */
	@Test
	public void tripMenuOpensFlightsAndTrains() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.setContentView(R.layout.main);
		for (Channel c : TRSApplication.app().getFirstClassMenu().getChannelList()) {
			// Type 2009 is the 交通出行 channel named in this test's comment.
			if (c.getType().equals("2009")) {
				host.getSupportFragmentManager().beginTransaction()
						.add(R.id.fragment_container, TRSApplication.app().createFragment(c)).commitNow();
			}
		}
		host.findViewById(R.id.air).performClick();
		assertEquals(FlightQueryActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		host.findViewById(R.id.train).performClick();
		assertEquals(TrainActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	/** 站站: the arrival city from the picker, a date, query → the trains from 银川 to 石嘴山 with their times. */
	@Test
	public void stationToStationListsTheTrainsWithTheirTimes() {
		TrainActivity t = trains(0);
		assertEquals("站站\n车次", texts(t.findViewById(R.id.tabs)));
		assertEquals("银川", text(t.findViewById(R.id.depart_city)));
		t.findViewById(R.id.btn_select_arrive_city).performClick();
		// Position 5 of the arrival list is 石嘴山.
		SelectCityActivity p = pickCity(shadowOf(t).getNextStartedActivity(), 5); // 石嘴山
		assertEquals("选择到达城市", texts(p.getWindow().getDecorView()).split("\n")[0]);
		// The picker's result intent carries the chosen CityInfo.City, whose name the train screen
		// then shows.
		assertEquals("石嘴山", ((CityInfo.City) shadowOf(p).getResultIntent().getSerializableExtra("selected_arrive_city")).name);
		assertEquals("石嘴山", text(t.findViewById(R.id.arrive_city)));

		Calendar day = Calendar.getInstance();
		// Three days ahead passes the picker's rule that the date must come after today, which
		// inputChecks tests.
		day.add(Calendar.DAY_OF_MONTH, 3);
		t.findViewById(R.id.btn_time).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// %tY, %<tm and %<td give a four-digit year and two-digit month and day, so the 5th of
		// March renders as …年03月05日.
		String date = String.format("%tY年%<tm月%<td日", day);
		assertEquals(date, text(t.findViewById(R.id.depart_time)));

		t.findViewById(R.id.submit).performClick();
		TrainLineResultActivity r = Robolectric.buildActivity(TrainLineResultActivity.class,
				shadowOf(t).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) r.findViewById(R.id.list);
		// The list fills asynchronously; an adapter being set marks the answer as shown.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(date, text(r.findViewById(R.id.date)));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("K915 18:40 19:52 银川 石嘴山 01时12分", row(list, 0));
		assertEquals("D6501 12:00 12:45 银川 石嘴山 00时45分", row(list, 1));
		// Only the second train shows the iconend view.
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.iconend).getVisibility());
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.iconend).getVisibility());
	}

	/** 车次: a train number → its stops with arrival and departure times. */
	@Test
	public void trainNumberListsItsStops() {
		TrainActivity t = number("K361");
		TrainNumberResultActivity r = Robolectric.buildActivity(TrainNumberResultActivity.class,
				shadowOf(t).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) r.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		// "--" marks the first stop's missing arrival time and the last stop's missing departure
		// time.
		assertEquals("1 银川 -- 07:20", row(list, 0));
		assertEquals("2 中卫 09:50 09:58", row(list, 1));
		assertEquals("3 兰州 14:30 --", row(list, 2));
	}

	/** Leaving the train screen lets go of the receiver for the picked cities. */
	@Test
	public void leavingLetsGoOfTheCityReceiver() {
		// Runs the whole lifecycle to destroy, after which no receiver for ACTION_CITY_SELECTED
		// may remain.
		Robolectric.buildActivity(TrainActivity.class).setup().pause().stop().destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(SelectCityActivity.ACTION_CITY_SELECTED)).isEmpty());
	}

	/** The city picker refuses the city already chosen at the other end. */
	@Test
	public void cityPickerRefusesTheOtherEndsCity() {
		Intent i = new Intent().putExtra("mode", 0).putExtra("selected_depart_city", "银川").putExtra("selected_arrive_city", "兰州");
		// Position 1 is expected to be the city already chosen at the other end, so the picker
		// stays open and shows a toast.
		assertFalse(pickCity(i, 1).isFinishing());
		assertEquals("您选择的出发城市与到达城市相同, 请重新选择", ShadowToast.getTextOfLatestToast());
	}

	/** Input checks of both tabs and of the date. */
	@Test
	public void inputChecks() {
		TrainActivity t = trains(0);
		((TextView) t.findViewById(R.id.arrive_city)).setText("");
		t.findViewById(R.id.submit).performClick();
		assertEquals("请输入到达城市", ShadowToast.getTextOfLatestToast());
		((TextView) t.findViewById(R.id.arrive_city)).setText("石嘴山!");
		t.findViewById(R.id.submit).performClick();
		assertEquals("请输入有效的到达城市", ShadowToast.getTextOfLatestToast());
		t.findViewById(R.id.btn_time).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// A date in the past is refused with a toast when confirmed.
		d.updateDate(2020, 0, 1);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("请选择今天之后的日期", ShadowToast.getTextOfLatestToast());

		// Each number() call builds a fresh TrainActivity; a blank number and one holding a dash
		// are refused with their own toasts.
		number(" ");
		assertEquals("清输入车次", ShadowToast.getTextOfLatestToast());
		number("K-361");
		assertEquals("清输入正确的车次", ShadowToast.getTextOfLatestToast());
	}

	/** No train links the stations, or none has the number: the services' no-data answers. */
	@Test
	public void noDataAnswers() {
		Intent i = new Intent().putExtra("start", "兰州").putExtra("end", "北京");
		Robolectric.buildActivity(TrainLineResultActivity.class, i).setup();
		// These answers arrive asynchronously, so each test waits for its exact toast text.
		waitFor(() -> "服务器错误".equals(ShadowToast.getTextOfLatestToast()));
		Robolectric.buildActivity(TrainNumberResultActivity.class, new Intent().putExtra("number", "Z1")).setup();
		waitFor(() -> "无相关数据".equals(ShadowToast.getTextOfLatestToast()));
	}
}
