/*
 * Robolectric test of the expanding rows in the violation detail list: the activity is built from
 * a JSON param with one plate and one violation, and tapping the single row twice shows its footer
 * and then hides it again.
 */
package com.calbedor.yinchuannews.trafficviolation.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calbedor.yinchuannews.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TrafficViolationDetailActivityTest {
	/** A row shows its details (footer) on a tap and hides them on the next. */
	@Test
	public void tapExpandsAndCollapsesARow() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrafficViolationDetailActivity.class).putExtra("param",
				"{\"hphm\":\"宁A1\",\"lists\":[{\"date\":\"2014-03-01 10:00:00\",\"act\":\"a\",\"area\":\"b\",\"fen\":\"3\",\"money\":\"200\"}]}");
		TrafficViolationDetailActivity a = Robolectric.buildActivity(TrafficViolationDetailActivity.class, intent).setup().get();
		// Idling lets the list lay out its row before it is read.
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) a.findViewById(R.id.lvMain);
		View row = list.getChildAt(0);
		View footer = row.findViewById(R.id.footer);
		assertEquals(View.GONE, footer.getVisibility());
		list.performItemClick(row, 0, 0);
		// Advancing the clock one second lets the expand finish; a bottom margin of 0 means the
		// footer is fully shown.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, footer.getVisibility());
		assertEquals(0, ((LinearLayout.LayoutParams) footer.getLayoutParams()).bottomMargin);
		list.performItemClick(row, 0, 0);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.GONE, footer.getVisibility());
	}
}
