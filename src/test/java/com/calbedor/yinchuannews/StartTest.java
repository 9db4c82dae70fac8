/*
 * Robolectric tests of start-up and main-screen navigation: the splash's ad download and hand-off,
 * the left menu and bottom bar built from the first-class menu, and switching the fragment in
 * fragment_container through bottom-bar buttons, menu rows, the settings icon and the switch_menu
 * broadcast. Every test starts with server(), and most idle the main looper once after setup so
 * posted work has run. The static shown helper returns the fragment currently in
 * fragment_container, which assertions compare by class, or by class name for NewsTabFragment.
 */
package com.calbedor.yinchuannews;

import static com.calbedor.testing.TestSupport.click;
import static com.calbedor.testing.TestSupport.server;
import static com.calbedor.testing.TestSupport.text;
import static com.calbedor.testing.TestSupport.texts;
import static com.calbedor.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioGroup;

import android.support.v4.app.Fragment;

import com.calbedor.main.slidingmenu.LeftMenu;
import com.calbedor.main.slidingmenu.SettingFragment;
import com.calbedor.types.Channel;
import com.calbedor.yinchuannews.submitmessage.SubmitMessageFragment;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void startServer() {
		server();
	}

	/** Launcher: the menu loads, the splash fetches its ad and then opens the main screen. */
	@Test
	public void splashLoadsTheMenuAndTheAdThenOpensTheMainScreen() {
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The ad's URL on the server; the splash keeps the URL it downloaded, which the wait
		// compares with it.
		final String adUrl = server().base() + "/mobile/appjzt/ad.png";
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return adUrl.equals(splash.getSplashSpValue());
			}
		});
		assertTrue(new File(SplashActivity.mBgImageFilePath + "ycNewsSplash.png").length() > 0);
		// Advances virtual time by the duration constant of com.calbedor.app.SplashActivity, so
		// the splash's delayed start of the next screen fires without real waiting.
		ShadowLooper.idleMainLooper(com.calbedor.app.SplashActivity.SPLASH_DURATION, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	/** An ad URL that was already downloaded is not fetched again. */
	@Test
	public void unchangedAdIsNotDownloadedAgain() throws Exception {
		String adUrl = server().base() + "/mobile/appjzt/ad.png";
		File image = new File(SplashActivity.mBgImageFilePath + "ycNewsSplash.png");
		// Deleted first, so any file present at the end would come from a new download.
		image.delete();
		// An activity that is built but not set up only serves to store the ad URL, as though it
		// had been downloaded before.
		Robolectric.buildActivity(SplashActivity.class).get().setSplashSp(adUrl);
		Robolectric.buildActivity(SplashActivity.class).setup();
		ShadowLooper.idleMainLooper(com.calbedor.app.SplashActivity.SPLASH_DURATION, TimeUnit.MILLISECONDS);
		// Real sleep gives a background download time to write the file before the final idle and
		// check.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertTrue(!image.exists());
	}

	/** The main screen: the left menu lists raw/first_class_menu, the bottom bar carries its channels. */
	@Test
	public void mainScreenShowsTheMenuChannelsAndTheBottomBarTags() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		LeftMenu menu = (LeftMenu) main.getLeftMenu().getView();
		// Measured and laid out at a fixed 400 × 2000 so the list creates its row views and
		// texts() can read them.
		menu.measure(0, 0);
		menu.layout(0, 0, 400, 2000);
		String shown = texts(menu);
		for (String title : new String[] { "新闻资讯", "精彩美图", "视听", "约吧" }) {
			assertTrue(shown, shown.contains(title));
		}
		RadioGroup bar = (RadioGroup) main.findViewById(R.id.bottom_bar);
		assertEquals("新闻资讯", ((Channel) bar.findViewById(R.id.menu_news).getTag()).getTitle());
		// Each button's tag is the Channel it shows; the vote button's channel has type 2018.
		assertEquals("2018", ((Channel) bar.findViewById(R.id.menu_vote).getTag()).getType());
		assertEquals("影讯", ((Channel) bar.findViewById(R.id.menu_submit_photo).getTag()).getTitle());
	}

	/** A channel whose type no fragment is mapped to leaves the shown fragment in place. */
	@Test
	public void unknownChannelTypeShowsNoFragment() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		// The fragment before the broadcast, compared by identity afterwards.
		Object shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		Channel unknown = new Channel();
		unknown.setType("no-such-type");
		unknown.setTitle("x");
		// The broadcast the main screen handles for channel switches; a type with no fragment must
		// leave the screen unchanged.
		main.sendBroadcast(new Intent("com.calbedor.action.switch_menu").putExtra("channel", unknown));
		ShadowLooper.idleMainLooper();
		assertSame(shown, main.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
	}

	/** The bottom bar shows the checked channel: 视听's list, then 新闻's tabs of sub-channels. */
	@Test
	public void bottomBarShowsTheCheckedChannel() {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		RadioGroup bar = (RadioGroup) main.findViewById(R.id.bottom_bar);
		// The new fragment is expected right after check(), with no looper idling in between.
		bar.check(R.id.menu_submit_message);
		assertEquals(SubmitMessageFragment.class, shown(main).getClass());
		bar.check(R.id.menu_news);
		assertEquals("com.calbedor.yinchuannews.news.NewsTabFragment", shown(main).getClass().getName());
		assertEquals("银川新闻", text(main.findViewById(R.id.topbar_title)));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The tab strip's sub-channel titles, followed by the first tab's banner and its
				// first row.
				return texts(shown(main).getView()).startsWith("银川\n汽车\n影讯\n美食\n旅游\n房产\n银川头条\n银川新闻一");
			}
		});
	}

	/** After the bottom bar's 投票, a menu row shows its own channel, not 投票 again. */
	@Test
	public void menuRowAfterVoteShowsItsChannel() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		// Vote shows StatisticsFragment; the row click that follows must show the row's own
		// channel, not vote's again.
		main.findViewById(R.id.menu_vote).performClick();
		assertEquals(StatisticsFragment.class, shown(main).getClass());
		click((LeftMenu) main.getLeftMenu().getView(), 2);
		assertEquals(SubmitMessageFragment.class, shown(main).getClass());
	}

	/** A menu row still shows its channel after the menu's view is made again. */
	@Test
	public void menuRowAfterMenuViewIsMadeAgain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Detaching and attaching again recreates the menu fragment's view, so rows must still
		// resolve their channels from the new view.
		main.getSupportFragmentManager().beginTransaction().detach(main.getLeftMenu()).commitNow();
		main.getSupportFragmentManager().beginTransaction().attach(main.getLeftMenu()).commitNow();
		ShadowLooper.idleMainLooper();
		click((LeftMenu) main.getLeftMenu().getView(), 2);
		assertEquals(SubmitMessageFragment.class, shown(main).getClass());
	}

	/** After settings, the bottom bar's 新闻, checked before, shows its channel again. */
	@Test
	public void bottomBarButtonAfterSettingsShowsItsChannel() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		// The top bar's right icon opens settings in place of the checked channel's fragment.
		main.findViewById(R.id.topbar_right_icon).performClick();
		assertEquals(SettingFragment.class, shown(main).getClass());
		// The news button was already checked, yet the click must bring its channel back.
		main.findViewById(R.id.menu_news).performClick();
		assertEquals("com.calbedor.yinchuannews.news.NewsTabFragment", shown(main).getClass().getName());
	}

	/** 新闻资讯's banner keeps its topic when page 1, which brings none, arrives at once (a tall screen). */
	@Test
	@Config(qualifiers = "h1000dp")
	public void newsBannerStaysAfterPage1() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// That title comes from page 1, so seeing it means both pages have arrived before the
		// banner is checked.
		waitFor(() -> texts(shown(main).getView()).contains("银川新闻三"));
		assertTrue(texts(shown(main).getView()).contains("银川头条"));
	}

	/**
	 * The fragment currently in fragment_container, or null if there is none.
	 */
	static Fragment shown(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}
}
