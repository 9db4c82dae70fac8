/*
 * Robolectric tests of flight search. FlightQueryActivity gets airports from
 * SelectAirPortActivity, started for a result, and a date from a CalendarPickerView dialog, then
 * starts FlightResultActivity, which loads and lists flights. The picker helper builds the
 * selection screen from an intent and clicks a row of the list wrapped in
 * StickyListHeadersListView, and receiveResult hands its result back to the query screen, since
 * activities built separately are not linked. The travel date is computed from today, so it always
 * lies ahead.
 */
package com.calbedor.yinchuannews.flight;

import static com.calbedor.testing.TestSupport.server;
import static com.calbedor.testing.TestSupport.text;
import static com.calbedor.testing.TestSupport.texts;
import static com.calbedor.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calbedor.yinchuannews.R;
import com.squareup.timessquare.CalendarPickerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class FlightTest {
	@Before
	public void startServer() {
		server();
	}

	/**
	 * The click goes to the inner ListView with a null view and the position reused as the row id.
	 */
	private static SelectAirPortActivity picker(Intent i, int position) {
		SelectAirPortActivity p = Robolectric.buildActivity(SelectAirPortActivity.class, i).setup().get();
		((StickyListHeadersListView) p.findViewById(R.id.list)).getWrappedList().performItemClick(null, position, position);
		return p;
	}

	/**
	 * Depth-first search of the dialog's view tree for the date picker; null when none is found.
	 */
	private static CalendarPickerView find(View v) {
		if (v instanceof CalendarPickerView) return (CalendarPickerView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			CalendarPickerView c = find(((ViewGroup) v).getChildAt(i));
			if (c != null) return c;
		}
		return null;
	}

	/** Query screen: arrival airport from the picker, a Monday from the calendar, query → that day's flights. */
	@Test
	public void queryListsTheFlightsOfThePickedAirportsAndDay() {
		FlightQueryActivity q = Robolectric.buildActivity(FlightQueryActivity.class).setup().get();
		assertEquals("银川", text(q.findViewById(R.id.text_depart_city)));
		q.findViewById(R.id.text_arrive_city).performClick();
		// The intent the query screen started for a result; it tells the picker which end is being
		// chosen.
		Intent pick = shadowOf(q).getNextStartedActivityForResult().intent;
		SelectAirPortActivity p = picker(pick, 0); // 北京
		assertTrue(p.isFinishing());
		// Hands the picker's result back to the query screen as an activity result.
		shadowOf(q).receiveResult(pick, Activity.RESULT_OK, shadowOf(p).getResultIntent());
		assertEquals("北京", text(q.findViewById(R.id.text_arrive_city)));

		// The first Monday at least two days ahead: on a Saturday +2 lands on Monday at once, on a
		// Sunday +2 gives Tuesday and the loop walks six more days.
		Calendar monday = Calendar.getInstance();
		monday.add(Calendar.DAY_OF_MONTH, 2);
		while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) monday.add(Calendar.DAY_OF_MONTH, 1);
		q.findViewById(R.id.depart_time).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// Selects the date in the dialog's calendar; the positive button then applies it.
		find(d.getWindow().getDecorView()).selectDate(monday.getTime());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets work posted by the dialog run before the shown date is read.
		ShadowLooper.idleMainLooper();
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(monday.getTime()), text(q.findViewById(R.id.depart_time)));

		q.findViewById(R.id.submit).performClick();
		// Built from the intent the submit button started.
		final FlightResultActivity r = Robolectric.buildActivity(FlightResultActivity.class,
				shadowOf(q).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) r.findViewById(R.id.list);
		// The adapter fills asynchronously, hence the wait for two flights.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertTrue(texts(r.getWindow().getDecorView()).startsWith("银川 - 北京\n"));
		assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(monday.getTime()), text(r.findViewById(R.id.date)));
		// Rows are rendered straight from the adapter, listing times, airports with terminal, and
		// the carrier line.
		assertEquals("08:10\n10:05\n银川\n北京 T3\n中国国际航空 CA1218|738", texts(list.getAdapter().getView(0, null, list)));
		assertEquals("14:20\n16:15\n银川\n北京 T1\n海南航空 HU7146|738", texts(list.getAdapter().getView(1, null, list)));
	}

	/** The title bars say which screen is shown, and whether the picker picks the departure or the arrival. */
	@Test
	public void titleBarsShowTheScreensTitles() {
		FlightQueryActivity q = Robolectric.buildActivity(FlightQueryActivity.class).setup().get();
		assertTrue(texts(q.getWindow().getDecorView()).startsWith("航班查询\n"));
		// The picker is opened once from each end; its first text line is the title naming that
		// end.
		for (int id : new int[] { R.id.text_depart_city, R.id.text_arrive_city }) {
			q.findViewById(id).performClick();
			Intent pick = shadowOf(q).getNextStartedActivityForResult().intent;
			SelectAirPortActivity p = Robolectric.buildActivity(SelectAirPortActivity.class, pick).setup().get();
			assertEquals(id == R.id.text_depart_city ? "选择出发城市" : "选择到达城市", texts(p.getWindow().getDecorView()).split("\n")[0]);
		}
	}

	/** The picker returns both airports and refuses the airport already at the other end. */
	@Test
	public void airportPickerReturnsBothAirportsAndRefusesTheOtherEnd() {
		AirPortInfo.AirPort inc = new AirPortInfo.AirPort();
		inc.name = "银川";
		inc.enName = "YINCHUAN";
		inc.airportCode = "INC";
		// INC is passed as the chosen departure, so the picker must refuse INC as the arrival.
		Intent i = new Intent().putExtra("mode", 1).putExtra("selected_depart_airport", inc);
		// Row 5 is INC: the picker stays open and shows a toast.
		SelectAirPortActivity same = picker(i, 5);
		assertFalse(same.isFinishing());
		assertEquals("您选择的到达城市与出发城市相同, 请重新选择", ShadowToast.getTextOfLatestToast());
		// Row 4 is accepted; the result carries both ends, the departure unchanged and the new
		// arrival.
		Intent result = shadowOf(picker(i, 4)).getResultIntent();
		assertEquals("INC", ((AirPortInfo.AirPort) result.getSerializableExtra("selected_depart_airport")).airportCode);
		assertEquals("XIY", ((AirPortInfo.AirPort) result.getSerializableExtra("selected_arrive_airport")).airportCode);
	}

	/** No flight between the airports: the empty answer shows 查询失败, and its button closes the screen. */
	@Test
	public void emptyAnswerShowsQueryFailedAndCloses() {
		AirPortInfo.AirPort inc = new AirPortInfo.AirPort(), ctu = new AirPortInfo.AirPort();
		inc.name = "银川";
		inc.airportCode = "INC";
		ctu.name = "成都";
		ctu.airportCode = "CTU";
		// The result screen is built directly, skipping the query screen, for an airport pair the
		// server has no flights for.
		Intent i = new Intent().putExtra("depart_airport", inc).putExtra("arrive_airport", ctu)
				.putExtra("depart_date", new int[] { 2030, 0, 7 });
		FlightResultActivity r = Robolectric.buildActivity(FlightResultActivity.class, i).setup().get();
		// The failure dialog appears only after the asynchronous load, hence the wait.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("查询失败", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets work posted by the button's handler run before the finishing check.
		ShadowLooper.idleMainLooper();
		assertTrue(r.isFinishing());
	}
}
