/*
 * Checks the poll screen opened from a vote channel. The test puts a first-class menu holding only
 * a type-2018 channel into the application, starts SlidingMenuMainActivity and waits until the
 * option container has four rows. It then compares the visible texts with the poll title and each
 * option's percentage, and each row's ProgressBar with that percentage rounded to a whole number.
 */
package com.calbedor.yinchuannews;

import static com.calbedor.testing.TestSupport.server;
import static com.calbedor.testing.TestSupport.texts;
import static com.calbedor.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.calbedor.app.TRSApplication;
import com.calbedor.main.slidingmenu.SlidingMenuMainActivity;
import com.calbedor.types.Channel;
import com.calbedor.types.FirstClassMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatisticsFragmentTest {

	/** The bottom bar's 投票 channel (type 2018): the poll's title and one bar per option at its computed percentage. */
	@Test
	public void statisticsShowOneBarPerOptionWithItsPercentage() {
		server();
		Channel vote = new Channel();
		vote.setType("2018");
		vote.setTitle("投票");
		vote.setUrl("http://203.0.113.15:5001/preview/trspoll/201401/p911.json");
		FirstClassMenu menu = new FirstClassMenu();
		menu.getChannelList().add(vote);
		// Set before the activity is built, so the activity starts with this channel as its only
		// menu entry.
		TRSApplication.app().setFirstClassMenu(menu);
		final SlidingMenuMainActivity main = Robolectric.buildActivity(SlidingMenuMainActivity.class).setup().get();
		// The container is missing until the fragment's view exists, hence the null check; four
		// children means one row per option.
		waitFor(() -> main.findViewById(R.id.container) != null && ((ViewGroup) main.findViewById(R.id.container)).getChildCount() == 4);
		assertEquals("您最喜欢银川的哪个季节？\n春天\n18.8%\n夏天\n31.3%\n秋天\n37.5%\n冬天\n12.5%",
				texts(main.findViewById(R.id.fragment_container)));
		ViewGroup bars = (ViewGroup) main.findViewById(R.id.container);
		// The text percentages rounded half up: 18.8 → 19, 31.3 → 31, 37.5 → 38, 12.5 → 13.
		int[] expected = { 19, 31, 38, 13 };
		for (int i = 0; i < 4; i++) {
			assertEquals(expected[i], ((ProgressBar) bars.getChildAt(i).findViewById(R.id.progress)).getProgress());
		}
		// The loading view is hidden once the poll is shown.
		assertEquals(android.view.View.GONE, main.findViewById(R.id.loading_view).getVisibility());
	}
}
