/*
 * Covers the night-mode settings. openSettings() installs a one-channel menu, opens the settings
 * from the top bar and keeps the preference list, and click() taps a preference by its title. The
 * first test follows the switch through NightModeService, counting system overlay windows and
 * reading the last broadcast. The second follows the timer: start alarm, NightModeOnService,
 * NightModeService, end alarm, NightModeOffService, and the re-armed start alarm. Services are
 * built by hand from recorded intents, since Robolectric only records starts and stops.
 */
package com.calbedor.nightmode;

import static com.calbedor.testing.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.calbedor.app.TRSApplication;
import com.calbedor.main.slidingmenu.SlidingMenuMainActivity;
import com.calbedor.mobile.R;
import com.calbedor.types.FirstClassMenu;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class NightModeTest {
	private SlidingMenuMainActivity main;
	private ListView settings;

	/** The main screen's top-bar right icon shows the settings (R.xml.preferences) in the content. */
	private void openSettings() throws Exception {
		TRSApplication.app().setFirstClassMenu(new FirstClassMenu(new JSONObject(
				"{'channels':[{'title':'频道','type':'none','pic':'drawable://menu_about'}]}")));
		main = Robolectric.buildActivity(SlidingMenuMainActivity.class).setup().get();
		main.findViewById(R.id.topbar_right_icon).performClick();
		// Running posted work lets the settings show before the title and list are read.
		ShadowLooper.idleMainLooper();
		assertEquals("设置", text(main.findViewById(R.id.topbar_title)));
		settings = (ListView) main.findViewById(android.R.id.list);
	}

	private void click(String title) {
		for (int i = 0; i < settings.getAdapter().getCount(); i++) {
			if (title.equals(((Preference) settings.getAdapter().getItem(i)).getTitle().toString())) {
				settings.performItemClick(null, i, i);
			}
		}
		// Idling after the clicks makes their posted effects happen before the caller checks them.
		ShadowLooper.idleMainLooper();
	}

	private static int overlays() {
		int n = 0;
		// The window manager's shadow lists the views that were added; only those of type
		// TYPE_SYSTEM_OVERLAY are counted.
		Object wm = RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY) n++;
		}
		return n;
	}

	private static boolean lastNightModeBroadcast() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Only the latest broadcast is checked; its status extra reads false when absent.
		Intent last = sent.get(sent.size() - 1);
		assertEquals("com.example.action.updatenightmode", last.getAction());
		return last.getBooleanExtra("com.example.action.key.nightmodestatus", false);
	}

	private static ShadowAlarmManager.ScheduledAlarm nextAlarm(Context context, Class<?> service, String hhmm) {
		// The next scheduled alarm must target the given service, and its trigger time, formatted
		// as HHmm in the default zone, must equal hhmm.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(service.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertEquals(hhmm, new SimpleDateFormat("HHmm").format(alarm.triggerAtTime));
		return alarm;
	}

	/** The night-mode switch starts NightModeService (overlay shown, "on" broadcast) and stops it (overlay gone, "off"). */
	@Test
	public void nightModeSwitchShowsAndRemovesTheOverlay() throws Exception {
		openSettings();
		click("夜间模式");
		Intent start = shadowOf(main).getNextStartedService();
		assertEquals(NightModeService.class.getName(), start.getComponent().getClassName());
		// Only create() is run, and the overlay and the "on" broadcast are already there after it.
		ServiceController<NightModeService> service = Robolectric.buildService(NightModeService.class, start).create();
		assertEquals(1, overlays());
		assertEquals(true, lastNightModeBroadcast());
		click("夜间模式");
		assertEquals(NightModeService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
		// The stop is only recorded, so the service is destroyed by hand; after that the overlay
		// is gone and "off" is broadcast.
		service.destroy();
		assertEquals(0, overlays());
		assertEquals(false, lastNightModeBroadcast());
		// After the switch test, the feedback entry in the same list opens FeedBackActivity.
		click("意见反馈");
		assertEquals("com.calbedor.feedback.FeedBackActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** Timer on: an alarm at the start time starts night mode, which arms the end; the end alarm stops it and re-arms the start. */
	@Test
	public void timerAlarmsStartAndStopNightMode() throws Exception {
		openSettings();
		click("定时夜间模式");
		// The first alarm after turning the timer on is for 2200 and targets NightModeOnService;
		// send() fires its pending intent.
		nextAlarm(main, NightModeOnService.class, "2200").operation.send();
		Intent on = shadowOf(main).getNextStartedService();
		ServiceController<NightModeOnService> onService = Robolectric.buildService(NightModeOnService.class, on).create();
		// NightModeOnService stops itself, and the next recorded start is NightModeService.
		assertEquals(true, shadowOf(onService.get()).isStoppedBySelf());
		ServiceController<NightModeService> night = Robolectric.buildService(NightModeService.class, shadowOf(main).getNextStartedService()).create();
		assertEquals(true, NightModeService.getNightModeStatus());
		// The end alarm, read through the running service's context, is for 0600 and targets
		// NightModeOffService.
		nextAlarm(night.get(), NightModeOffService.class, "0600").operation.send();
		Robolectric.buildService(NightModeOffService.class, shadowOf(main).getNextStartedService()).create();
		assertEquals(NightModeService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
		night.destroy();
		// Once night mode is destroyed, the 2200 start alarm is scheduled again.
		nextAlarm(night.get(), NightModeOnService.class, "2200");
	}
}
