/*
 * Calls MainActivityController.show once for each menu layout. Each pass installs a one-channel
 * menu whose layout field is LeftMenu, BottomBar or Grid. It then calls show from a plain
 * activity, checks which main activity class was started and builds that activity from the intent.
 * The grid screen needs its first cell clicked before the channel appears; every pass then waits
 * for the container to fill.
 */
package com.calbedor.main;

import static com.calbedor.testing.TestSupport.server;
import static com.calbedor.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;

import com.calbedor.app.TRSApplication;
import com.calbedor.main.slidingmenu.SlidingMenuMainActivity;
import com.calbedor.yinchuannews.R;
import com.calbedor.types.FirstClassMenu;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityControllerTest {

	/** LeftMenu, BottomBar and Grid each open their main screen, which shows a channel's fragment (the poll statistics). */
	@Test
	public void eachMenuLayoutOpensItsMainScreenShowingAChannel() throws Exception {
		server();
		// screens and the layout names inside the loop are paired by index.
		Class<?>[] screens = { SlidingMenuMainActivity.class, BottomTabMainActivity.class, GridMainActivity.class };
		for (int i = 0; i < screens.length; i++) {
			// org.json accepts the single-quoted JSON; only the layout changes between passes, the
			// one poll channel stays the same.
			TRSApplication.app().setFirstClassMenu(new FirstClassMenu(new JSONObject("{'layout':'" + new String[] { "LeftMenu", "BottomBar", "Grid" }[i]
					+ "','channels':[{'title':'投票','type':'2018','pic':'drawable://menu_about'}]}")));
			// A bare Activity suffices as the caller, since only the intent it starts is
			// inspected.
			Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
			MainActivityController.show(splash);
			Intent next = shadowOf(splash).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			final Activity main = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get();
			if (main instanceof GridMainActivity) {
				GridView grid = (GridView) main.findViewById(R.id.gridViewId);
				grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
			}
			// null is checked first because the container may not exist yet; four children show
			// the channel's fragment has built its view.
			waitFor(() -> main.findViewById(R.id.container) != null
					&& ((ViewGroup) main.findViewById(R.id.container)).getChildCount() == 4);
		}
	}
}
