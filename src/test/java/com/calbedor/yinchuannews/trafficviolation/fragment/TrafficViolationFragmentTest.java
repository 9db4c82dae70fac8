/*
 * Tests the violation query channel inside a bare FragmentActivity using the main layout, with the
 * channel of type 2008 added through commitNow so its views exist at once. The helpers open the
 * vehicle type popup, type into fields and submit; query chains them in the form's order and
 * returns the activity it started, or null when none was started. Cases cover the type list, a
 * plate with violations, a plate with none, refused plates and frame numbers, empty fields in
 * order, and a type answer that arrives after the fragment is gone.
 */
package com.calbedor.yinchuannews.trafficviolation.fragment;

import static com.calbedor.testing.TestSupport.server;
import static com.calbedor.testing.TestSupport.text;
import static com.calbedor.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calbedor.app.TRSApplication;
import com.calbedor.types.Channel;
import com.calbedor.yinchuannews.R;
import com.calbedor.yinchuannews.trafficviolation.activity.TrafficViolationDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TrafficViolationFragmentTest {
	/**
	 * A fresh host per test, set up by showChannel.
	 */
	private FragmentActivity host;

	/** The channel 违章查询 in a host that has the main screen's top bar. */
	@Before
	public void showChannel() {
		server();
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.setContentView(R.layout.main);
		// If no channel has type 2008, no fragment is added and every later view lookup fails.
		for (Channel c : TRSApplication.app().getFirstClassMenu().getChannelList()) {
			if (c.getType().equals("2008")) {
				host.getSupportFragmentManager().beginTransaction()
						.add(R.id.fragment_container, TRSApplication.app().createFragment(c)).commitNow();
			}
		}
	}

	private ListView openTypes() {
		host.findViewById(R.id.cartype_btnid).performClick();
		// The popup shows only once the vehicle types arrive, so wait for it.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The type list inside the popup has the id pic_detail_dialog.
		return (ListView) popup.getContentView().findViewById(R.id.pic_detail_dialog);
	}

	private void type(int id, String text) {
		((EditText) host.findViewById(id)).setText(text);
	}

	private void submit() {
		host.findViewById(R.id.submit).performClick();
	}

	/** Queries plate 宁A<plate> of type 小型汽车 (02) and waits for the answer. */
	private Intent query(String plate, String frame) {
		// Position 1 of the type list is 小型汽车, as typesLoadIntoThePopupAndThePickedOneIsShown
		// checks.
		type(R.id.carid_edittextid, plate);
		openTypes().performItemClick(null, 1, 0);
		type(R.id.enginenoid, frame);
		submit();
		// The loading view leaving VISIBLE marks the answer as handled; getNextStartedActivity
		// then returns null when nothing was started.
		waitFor(() -> host.findViewById(R.id.loading_view).getVisibility() != View.VISIBLE);
		return shadowOf(host).getNextStartedActivity();
	}

	@Test
	public void typesLoadIntoThePopupAndThePickedOneIsShown() {
		ListView list = openTypes();
		// Three types are expected, the one at index 2 being 两、三轮摩托车.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("两、三轮摩托车", text(list.getAdapter().getView(2, null, list)));
		list.performItemClick(null, 1, 0);
		assertEquals("小型汽车", ((Button) host.findViewById(R.id.cartype_btnid)).getText().toString());
	}

	@Test
	public void plateWithViolationsOpensTheirList() {
		Intent next = query("12345", "LSV12345678901234");
		assertEquals(TrafficViolationDetailActivity.class.getName(), next.getComponent().getClassName());
		TrafficViolationDetailActivity detail = Robolectric.buildActivity(TrafficViolationDetailActivity.class, next).setup().get();
		ListView list = (ListView) detail.findViewById(R.id.lvMain);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("宁A12345", text(detail.findViewById(R.id.carid)));
		// This plate has two violations; only the first row is checked.
		assertEquals("2", text(detail.findViewById(R.id.count)));
		// The expected texts line up with ids by index; money carries 元 and points carry 分.
		String[] expected = { "2014-03-01 10:00:00", "机动车违反禁止标线指示的", "北京路与正源街交叉口", "200元", "3分" };
		int[] ids = { R.id.time, R.id.reason, R.id.place, R.id.money, R.id.fraction };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(expected[i], text(row.findViewById(ids[i])));
		}
	}

	@Test
	public void cleanPlateIsPraisedAndTheListCloses() {
		Intent next = query("B6789", "LFV98765432109876");
		TrafficViolationDetailActivity detail = Robolectric.buildActivity(TrafficViolationDetailActivity.class, next).setup().get();
		// The detail activity itself shows the praise toast and finishes when the plate has no
		// violations.
		assertEquals("您目前没有违法记录，向遵纪守法的交通参与者致敬！", ShadowToast.getTextOfLatestToast());
		assertTrue(detail.isFinishing());
	}

	@Test
	public void wrongFrameNumberOrUnknownPlateIsRefused() {
		// A frame number that does not match the plate starts nothing and shows the mismatch
		// toast.
		assertEquals(null, query("12345", "LSV00000000000000"));
		assertEquals("车牌号/发动机/车架号/证书号不正确!\n车辆信息不匹配", ShadowToast.getTextOfLatestToast());
		// Resetting lets the next wait see only a toast raised by the second submit.
		ShadowToast.reset();
		type(R.id.enginenoid, "LSV12345678901234");
		type(R.id.carid_edittextid, "99999");
		submit();
		// Submitting without query() has no loading wait, so wait for the new toast instead.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("车牌号/发动机/车架号/证书号不正确!\n车辆信息不匹配", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void emptyFieldsAreAskedForInOrder() {
		// Each empty field has its own toast, asked in the order plate, type, frame, and no
		// request starts.
		submit();
		assertEquals("请输入车牌号!", ShadowToast.getTextOfLatestToast());
		type(R.id.carid_edittextid, "12345");
		submit();
		assertEquals("请选择车辆类型!", ShadowToast.getTextOfLatestToast());
		openTypes().performItemClick(null, 1, 0);
		submit();
		assertEquals("请输入车架号!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, host.findViewById(R.id.loading_view).getVisibility());
	}

	@Test
	public void typesArrivingAfterLeavingAreDropped() throws InterruptedException {
		TrafficViolationFragment f = (TrafficViolationFragment) host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		// Opening the type button asks for the types, then the fragment is removed at once.
		host.findViewById(R.id.cartype_btnid).performClick();
		host.getSupportFragmentManager().beginTransaction().remove(f).commitNow();
		// Poll every 20 ms, at most 500 times or about 10 seconds, until the removed fragment's
		// handler holds a message with what 1.
		for (int n = 0; n < 500 && !f.handler.hasMessages(1); n++) Thread.sleep(20);
		// Idling delivers that message; since the fragment is gone, no popup may appear.
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}
}
