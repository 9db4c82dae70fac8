/*
 * Robolectric smoke test that the sample activity inflates a layout with a fragment_container
 * view.
 */
package com.etsy.android.grid;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

	/** The library sample opens with its R.layout.main. */
	@Test
	public void opensWithTheMainLayout() {
		// setup() runs create through resume before the view lookup.
		assertNotNull(Robolectric.buildActivity(MyActivity.class).setup().get().findViewById(R.id.fragment_container));
	}
}
