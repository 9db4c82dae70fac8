/*
 * Checks the poll channel: its options and the counts shown after a tap, the failure path when the
 * poll service cannot be reached, and the vote button's progress run. The first test narrows the
 * first-class menu to the poll channel so that the main screen shows only that channel. The second
 * test points all requests at a closed port while the fragment loads.
 */
package com.calbedor.vote;

import static com.calbedor.testing.TestSupport.server;
import static com.calbedor.testing.TestSupport.texts;
import static com.calbedor.testing.TestSupport.waitFor;
import static com.calbedor.testing.TestSupport.whileNothingAnswers;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbedor.app.TRSApplication;
import com.calbedor.main.slidingmenu.SlidingMenuMainActivity;
import com.calbedor.types.Channel;
import com.calbedor.types.FirstClassMenu;
import com.calbedor.yinchuannews.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VoteTest {

	/** The 在线投票 channel loads the poll (data poll/.../p911.json); a tap shows the sum and each option's percentage. */
	@Test
	public void voteScreenShowsTheOptionsThenTheServersCountsAndPercentages() {
		server();
		FirstClassMenu menu = new FirstClassMenu();
		for (Channel c : TRSApplication.app().getFirstClassMenu().getChannelList()) {
			if (c.getTitle().equals("在线投票")) menu.getChannelList().add(c);
		}
		// Replaces the app-wide menu with one that holds only the poll channel, so the main screen
		// opens on it.
		TRSApplication.app().setFirstClassMenu(menu);
		final SlidingMenuMainActivity main = Robolectric.buildActivity(SlidingMenuMainActivity.class).setup().get();
		// Waits for the poll title to be filled in, which marks the end of the load.
		waitFor(() -> main.findViewById(R.id.voteTitle) != null && ((TextView) main.findViewById(R.id.voteTitle)).length() > 0);
		View content = main.findViewById(R.id.fragment_container);
		assertEquals("您最喜欢银川的哪个季节？\n春天\n投票  \n夏天\n投票  \n秋天\n投票  \n冬天\n投票  ", texts(content));
		main.findViewById(R.id.index_layout3).performClick();
		// The server counts 16 votes: 3 of 16 is 18.75%, shown as 18.8%; 5 is 31.25%, shown as
		// 31.3%; 6 is 37.5% and 2 is 12.5%.
		assertEquals("您最喜欢银川的哪个季节？\n16人参与\n春天\n18.8%\n夏天\n31.3%\n秋天\n37.5%\n冬天\n12.5%\n您已投票", texts(content));
	}

	/** Opened while the poll service cannot be reached: a tap does nothing, the loading view goes and 数据错误 shows. */
	@Test
	public void tapBeforeAFailedLoadDoesNothingAndTheFailureIsShown() throws Exception {
		server();
		// The host is set up before the block, so the closed port affects only what runs inside
		// it.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		whileNothingAnswers(() -> {
			host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new VoteMainFragment()).commitNow();
			// The tap comes before the load has failed and must do nothing.
			host.findViewById(R.id.index_layout1).performClick();
			waitFor(() -> host.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		});
		// The already-voted text stays hidden, so the tap counted for nothing.
		assertEquals(View.GONE, host.findViewById(R.id.alreadyVoteText).getVisibility());
		assertEquals("数据错误", ShadowToast.getTextOfLatestToast());
	}

	/** VoteActivity: the vote button's click runs its progress from 0 to 100%, drawn as it goes; one built in code draws too. */
	@Test
	public void voteButtonRunsItsProgressTo100() throws InterruptedException {
		VoteActivity activity = Robolectric.buildActivity(VoteActivity.class).setup().get();
		// The button is the first child of the layout's root view.
		VoteBtn button = (VoteBtn) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		Canvas canvas = new Canvas(Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888));
		button.performClick();
		button.draw(canvas);
		// A button made in code, without layout attributes, must draw as well.
		new VoteBtn(activity).draw(canvas);
		// Polls every 50 ms for up to 15 s, idling the main looper so that the progress steps run.
		for (long end = System.currentTimeMillis() + 15000; !button.getText().toString().equals("100%")
				&& System.currentTimeMillis() < end; Thread.sleep(50)) {
			ShadowLooper.idleMainLooper();
		}
		assertEquals("100%", button.getText().toString());
	}
}
