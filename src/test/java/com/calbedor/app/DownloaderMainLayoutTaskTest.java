/*
 * Checks the layout-download task's two outcomes in one activity. A local broadcast receiver
 * records the complete and failed actions while the task runs first on a raw resource and then on
 * a URL with no layout behind it. After each run the test waits for one more broadcast and checks
 * that SlidingMenuMainActivity was started; at the end, complete must come before failed.
 */
package com.calbedor.app;

import static com.calbedor.testing.TestSupport.server;
import static com.calbedor.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.calbedor.main.slidingmenu.SlidingMenuMainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

@RunWith(RobolectricTestRunner.class)
public class DownloaderMainLayoutTaskTest {
	private static final String COMPLETE = "com.calbedor.main.mainactivitycintroller.receiver.complete";
	private static final String FAILED = "com.calbedor.main.mainactivitycintroller.receiver.failed";

	/** After the load answers, the task broadcasts whether the layout arrived, then opens the menu layout's main screen. */
	@Test
	public void layoutDownloadBroadcastsWhetherItArrivedAndOpensTheMainScreen() {
		server();
		Activity app = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> received = new ArrayList<String>();
		IntentFilter filter = new IntentFilter(COMPLETE);
		filter.addAction(FAILED);
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent.getAction());
			}
		}, filter);
		String[] urls = { "raw://first_class_menu", "http://citynews.example/mobile/no-such-layout.json" };
		for (int i = 0; i < urls.length; i++) {
			new DownloaderMainLayoutTask(urls[i], app).execute();
			// n copies i + 1 because the lambda may only capture an effectively final value; it is
			// the broadcast count expected after this run.
			final int n = i + 1;
			waitFor(() -> received.size() == n);
			// getNextStartedActivity takes the intent off the shadow's queue, so each iteration
			// checks the start made by its own run.
			assertEquals(SlidingMenuMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
		assertEquals(Arrays.asList(COMPLETE, FAILED), received);
	}
}
