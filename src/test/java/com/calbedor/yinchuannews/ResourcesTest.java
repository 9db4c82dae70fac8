/*
 * Checks that the R ids compiled into the tests match the packaged resources, by inflating the
 * splash layout and finding its two image views by id.
 */
package com.calbedor.yinchuannews;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	/** The committed R values find the packaged layout and its views. */
	@Test
	public void committedLayoutIdInflatesItsLayout() {
		// Inflated without a parent, since only the view tree is needed.
		View splash = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.splash, null);
		assertTrue(splash.findViewById(R.id.bgimageId) instanceof ImageView);
		assertTrue(splash.findViewById(R.id.loading) instanceof ImageView);
	}
}
