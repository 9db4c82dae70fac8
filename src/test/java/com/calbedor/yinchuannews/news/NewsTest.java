/*
 * Robolectric tests of news lists, tabs and the article screen. Each test gets a plain
 * FragmentActivity as host; show swaps a channel's fragment into it and calls notifyDisplay, as
 * the main screen does when a fragment becomes visible. The list helpers build a type-20011 list
 * channel for a URL, wait for a given item count with refreshing finished, scroll to the end to
 * ask for the next page, and click a row past the header views. ReadHistoryManager keeps the time
 * each page 0 was last loaded; tests read it to know a load finished and move it back to trigger
 * the 30-minute reload.
 */
package com.calbedor.yinchuannews.news;

import static com.calbedor.testing.TestSupport.server;
import static com.calbedor.testing.TestSupport.text;
import static com.calbedor.testing.TestSupport.texts;
import static com.calbedor.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.app.TRSApplication;
import com.calbedor.collect.CollectItem;
import com.calbedor.fragment.AbsListFragment;
import com.calbedor.fragment.AbsTRSFragment;
import com.calbedor.fragment.AbsUrlFragment;
import com.calbedor.fragment.TabFragment;
import com.calbedor.readhistory.ReadHistoryManager;
import com.calbedor.types.Channel;
import com.calbedor.types.ListItem;
import com.calbedor.types.Topic;
import com.calbedor.yinchuannews.R;
import com.calbedor.yinchuannews.webview.WebViewActivity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A short screen: page 0 (banner and two rows) fills it, the list end shows only when scrolled to. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h320dp")
public class NewsTest {
	/**
	 * Base of the news channel's pages on the server; tests append a sub-channel path to it.
	 */
	static final String XWZX = "http://citynews.example/mobile/xwzx/";
	FragmentActivity host;

	@Before
	public void start() {
		server();
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	}

	/** Holds a channel's fragment as the main screen does, and tells it it is shown. */
	<T extends Fragment> T show(T f) {
		// replace drops the previous fragment and commitNow creates the view before notifyDisplay;
		// the cast requires an AbsTRSFragment.
		host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, f).commitNow();
		((AbsTRSFragment) f).notifyDisplay();
		return f;
	}

	AbsListFragment list(String url) {
		Channel c = new Channel();
		c.setType("20011");
		c.setUrl(url);
		return show((AbsListFragment) TRSApplication.app().createFragment(c));
	}

	static void waitCount(final AbsListFragment f, final int n) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Also requiring refreshing to have ended keeps a count from passing the wait
				// before its load has finished.
				return f.getAdapter().getCount() == n && !f.getListView().isRefreshing();
			}
		});
	}

	static void scrollToEnd(AbsListFragment f) {
		ListView lv = f.getListView().getRefreshableView();
		// Five scrolls of one list height each reach the end, where the next page is requested.
		for (int i = 0; i < 5; i++) lv.scrollListBy(lv.getHeight());
	}

	Intent clickRow(AbsListFragment f, int item) {
		ListView lv = f.getListView().getRefreshableView();
		// Header views such as the banner come first in the ListView, so the item index is shifted
		// by their count.
		shadowOf(lv).performItemClick(lv.getHeaderViewsCount() + item);
		return shadowOf(host).getNextStartedActivity();
	}

	/** J11: the channel list becomes tabs, the first tab's news list is shown. */
	@Test
	public void tabsShowTheSubChannelsEachANewsList() {
		Bundle args = new Bundle();
		// Fragment.instantiate sets these arguments on the new fragment.
		args.putSerializable(AbsUrlFragment.EXTRA_URL, XWZX + "index.json");
		final TabFragment tabs = show((TabFragment) Fragment.instantiate(host, TabFragment.class.getName(), args));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(tabs.getView()).contains("银川新闻一");
			}
		});
		assertEquals("银川\n汽车\n影讯\n美食\n旅游\n房产", texts(tabs.getTab()));
	}

	/** J12-J17: each news variant of the menu starts on the tab of its own sub-channel. */
	@Test
	public void newsVariantsStartOnTheirOwnTab() {
		// Each entry joins a menu channel's title and the sub-channel tab it should open on with a
		// colon.
		String[] starts = { "第一车市:汽车", "吃客美食:美食", "酒店信息:旅游", "第一地产:房产", "院线信息:影讯", "畅游银川:旅游" };
		for (String start : starts) {
			Channel channel = null;
			for (Channel c : TRSApplication.app().getFirstClassMenu().getChannelList()) {
				// Matched on title plus colon, so a title that is only a prefix of another does
				// not match.
				if (start.startsWith(c.getTitle() + ":")) channel = c;
			}
			final TabFragment tabs = show((TabFragment) TRSApplication.app().createFragment(channel));
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// Six sub-channels loaded means the tabs and the starting page are set.
					return tabs.getChannelList().size() == 6;
				}
			});
			// The pager's current page is the tab the variant starts on.
			int page = ((ViewPager) tabs.getView().findViewById(R.id.pager)).getCurrentItem();
			assertEquals(start, tabs.getTitle() + ":" + tabs.getChannelList().get(page).getTitle());
		}
	}

	/** J18/J19: page 0 with its first topic in the banner, page 1 at the end of the list, then no more. */
	@Test
	public void listShowsPage0ThenPage1AndTheFirstTopic() throws Exception {
		AbsListFragment f = list(XWZX + "yc/");
		waitCount(f, 2);
		String shown = texts(f.getView());
		// The banner shows only page 0's first topic, not the second.
		assertTrue(shown, shown.contains("银川头条\n银川新闻一") && !shown.contains("次条"));
		scrollToEnd(f);
		waitCount(f, 3);
		assertEquals("银川新闻三", f.getAdapter().getItem(2).getTitle());
		scrollToEnd(f);
		// A further scroll finds no more pages: after real waiting and running posted work, the
		// count must stay 3.
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		assertEquals(3, f.getAdapter().getCount());
	}

	/**
	 * Searches only rows currently laid out, so it returns null for a row off screen.
	 */
	static TextView rowTitle(AbsListFragment f, String text) {
		ListView lv = f.getListView().getRefreshableView();
		for (int p = 0; p < lv.getChildCount(); p++) {
			TextView title = (TextView) lv.getChildAt(p).findViewById(R.id.title);
			if (title != null && title.getText().toString().equals(text)) return title;
		}
		return null;
	}

	/** J18: a row opens its article and turns grey; the banner opens the topic's article. */
	@Test
	public void rowAndBannerOpenTheArticleAndTheReadRowIsGrey() {
		AbsListFragment f = list(XWZX + "yc/");
		waitCount(f, 2);
		// Unread titles are black; after opening, the title turns grey.
		assertEquals(Color.BLACK, rowTitle(f, "银川新闻一").getCurrentTextColor());
		Intent i = clickRow(f, 0);
		assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(XWZX + "yc/a1.html", i.getStringExtra(WebViewActivity.EXTRA_URL));
		assertEquals("新闻资讯", i.getStringExtra("title"));
		assertEquals("银川新闻一", ((ListItem) i.getSerializableExtra("list_item")).getTitle());
		// Running posted work lets the list redraw the read row.
		ShadowLooper.idleMainLooper();
		assertEquals(Color.GRAY, rowTitle(f, "银川新闻一").getCurrentTextColor());
		ListView lv = f.getListView().getRefreshableView();
		// The banner is a header view; its first child takes the click that opens the topic.
		for (int p = 0; p < lv.getHeaderViewsCount(); p++) {
			View header = lv.getAdapter().getView(p, null, lv);
			if (texts(header).contains("银川头条")) ((ViewGroup) header).getChildAt(0).performClick();
		}
		i = shadowOf(host).getNextStartedActivity();
		assertEquals(XWZX + "yc/t1.html", i.getStringExtra(WebViewActivity.EXTRA_URL));
		assertTrue(i.getSerializableExtra("list_item") instanceof Topic);
	}

	/** J18: the article page loads the page, marks the item read, collects, uncollects and shares it. */
	@Test
	public void articleIsLoadedMarkedReadCollectedAndShared() {
		String url = XWZX + "yc/a3.html";
		ListItem item = new ListItem();
		item.setTitle("银川新闻三");
		item.setSummary("摘要三");
		item.setUrl(url);
		WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, new Intent(host, WebViewActivity.class)
				.putExtra(WebViewActivity.EXTRA_URL, url).putExtra("list_item", item).putExtra("title", "新闻资讯"))
				.setup().get();
		assertEquals(url, shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl());
		assertEquals("新闻资讯", text(a.findViewById(R.id.topbar_title)));
		// Opening the article alone marks the item read.
		assertTrue(ReadHistoryManager.getInstance(a).hasRead(item));
		// The collect entry is identified by type and URL; the same button toggles it on and off.
		CollectItem c = new CollectItem();
		c.setType("新闻");
		c.setUrl(url);
		a.findViewById(R.id.collectionimgid).performClick();
		assertTrue(CollectItem.hasCollect(a, c));
		a.findViewById(R.id.collectionimgid).performClick();
		assertFalse(CollectItem.hasCollect(a, c));
		a.findViewById(R.id.shareimgid).performClick();
		// Sharing starts a chooser, which carries the ACTION_SEND intent in EXTRA_INTENT.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("银川新闻三\n摘要三\n" + url, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** J19: shown again after 30 minutes, the list reloads page 0 (and records when). */
	@Test
	public void shownAfter30MinutesTheListReloadsPage0() {
		AbsListFragment f = list(XWZX + "yc/");
		waitCount(f, 2);
		scrollToEnd(f);
		waitCount(f, 3);
		final ReadHistoryManager history = ReadHistoryManager.getInstance(host);
		final String page0 = XWZX + "yc/index.json";
		final long now = System.currentTimeMillis();
		// 20 minutes since the last page-0 load is under the 30-minute limit, so notifyDisplay
		// starts no refresh.
		history.setTime(page0, now - 20 * 60000);
		f.notifyDisplay();
		assertFalse(f.getListView().isRefreshing());
		// 31 minutes is over the limit, so the refresh starts at once.
		history.setTime(page0, now - 31 * 60000);
		f.notifyDisplay();
		assertTrue(f.getListView().isRefreshing());
		final AbsListFragment list = f;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Done when refreshing has ended and the page-0 time was recorded again at or
				// after now.
				return !list.getListView().isRefreshing() && history.getTime(page0) >= now;
			}
		});
		assertEquals("银川新闻一", f.getAdapter().getItem(0).getTitle());
		// At most three rows shows the reload did not append page 0 to the rows already shown.
		assertTrue(f.getAdapter().getCount() <= 3);
	}

	/** J20-J22: the 视听, 约吧 and 影讯 channels list their items and open them under their titles. */
	@Test
	public void submitMessageBbsAndMovieListsOpenTheirArticles() {
		for (String title : new String[] { "视听", "约吧", "影讯" }) {
			Channel channel = null;
			for (Channel c : TRSApplication.app().getFirstClassMenu().getChannelList()) {
				if (c.getTitle().equals(title)) channel = c;
			}
			AbsListFragment f = show((AbsListFragment) TRSApplication.app().createFragment(channel));
			// Each of these channels' first page holds one item.
			waitCount(f, 1);
			assertEquals(title, f.getTitle());
			Intent i = clickRow(f, 0);
			assertEquals(title + "一", ((ListItem) i.getSerializableExtra("list_item")).getTitle());
			// A row opens its item's page under the channel's URL.
			assertEquals(channel.getUrl() + "a1.html", i.getStringExtra(WebViewActivity.EXTRA_URL));
			assertEquals(title, i.getStringExtra("title"));
		}
	}

	/** An empty page shows no rows and asks for no more; a malformed one says 数据错误. */
	@Test
	public void emptyAndMalformedPages() {
		// An empty page changes no count, so the wait uses the page-0 time recorded at or after
		// this start instead.
		final long start = System.currentTimeMillis();
		AbsListFragment f = list(XWZX + "empty/");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ReadHistoryManager.getInstance(host).getTime(XWZX + "empty/index.json") >= start;
			}
		});
		assertEquals(0, f.getAdapter().getCount());
		// No toast: an empty page is not an error.
		assertNull(ShadowToast.getTextOfLatestToast());
		f = list(XWZX + "bad/");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "数据错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The malformed page adds no rows either.
		assertEquals(0, f.getAdapter().getCount());
	}
}
