/*
 * Builds the violation-search screen and checks that the top bar in its layout is the app's TopBar
 * view, which shows that the screen inflates and sets up without error.
 */
package com.calbedor.violationsearch;

import static org.junit.Assert.assertTrue;

import com.calbedor.view.TopBar;
import com.calbedor.yinchuannews.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViolationSearchMainActivityTest {
	@Test
	public void opensWithItsLayout() {
		ViolationSearchMainActivity a = Robolectric.buildActivity(ViolationSearchMainActivity.class).setup().get();
		assertTrue(a.findViewById(R.id.topbar) instanceof TopBar);
	}
}
