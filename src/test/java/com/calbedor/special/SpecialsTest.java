/*
 * Checks the two special-topic channels of the first-class menu against the test server that
 * server() starts, in Robolectric. Each test builds the channel's fragment through show(), which
 * leaves the hosting activity in the host field. show() then waits for the list to reach its row
 * count, and the test clicks rows. Started intents are read from that host and, for the detail
 * screen, fed back into a new activity, so show() must run before host is read.
 */
package com.calbedor.special;

import static com.calbedor.testing.TestSupport.server;
import static com.calbedor.testing.TestSupport.click;
import static com.calbedor.testing.TestSupport.shown;
import static com.calbedor.testing.TestSupport.text;
import static com.calbedor.testing.TestSupport.texts;
import static com.calbedor.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.calbedor.app.TRSApplication;
import com.calbedor.special.activity.SpecialDetailActivity;
import com.calbedor.types.Channel;
import com.calbedor.types.ListItem;
import com.calbedor.yinchuannews.R;
import com.calbedor.yinchuannews.webview.WebViewActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SpecialsTest {
	private static final String SITE = "http://citynews.example/mobile/";
	private FragmentActivity host;

	/** The channel of this type from the first-class menu, shown as the app shows it; its list once loaded. */
	private ListView show(String type, int rows) {
		server();
		Channel channel = null;
		// Each matching channel overwrites the one before, so the last channel with this type is
		// used.
		for (Channel c : TRSApplication.app().getFirstClassMenu().getChannelList())
			if (type.equals(c.getType())) channel = c;
		// The activity is set up before the fragment is added; commitNow attaches it at once, so
		// R.id.list can be looked up on the next line.
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, TRSApplication.app().createFragment(channel)).commitNow();
		ListView list = ((PullToRefreshListView) host.findViewById(R.id.list)).getRefreshableView();
		// Counts data rows only: with one header and one footer, a getCount of 5 means 3 rows.
		// Loading is asynchronous, so waitFor keeps running the main looper until the count
		// matches.
		waitFor(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows);
		return list;
	}

	/** 专题活动: the specials (titles cut to 15); one opens its detail: picture and article list, then an article. */
	@Test
	public void specialOpensItsDetailWithUrlAndPicture() {
		ListView list = show("2005", 3);
		// The first title keeps its first 15 characters ("2014" plus 11 Chinese characters) and
		// gains "..."; the third, at 11 characters, is shown whole.
		assertEquals("2014银川黄河金岸国际马拉松...\n六一儿童节\n中秋赏月活动（筹备中）", shown(list));
		click(list, 0);
		// getNextStartedActivity takes the intent off the host's queue, so each call sees a later
		// start or null.
		Intent i = shadowOf(host).getNextStartedActivity();
		assertEquals(SITE + "zthd/201405/", i.getStringExtra(SpecialDetailActivity.EXTRA_URL));
		assertEquals(SITE + "zthd/201405/pic.png", i.getStringExtra(SpecialDetailActivity.EXTRA_PIC));
		// Building the screen with the captured intent gives it the url and picture extras
		// asserted above.
		SpecialDetailActivity detail = Robolectric.buildActivity(SpecialDetailActivity.class, i).setup().get();
		ListView articles = (ListView) detail.findViewById(R.id.list);
		// The article list and the picture load separately, so the wait covers both.
		waitFor(() -> articles.getCount() == 2 && ((ImageView) detail.findViewById(R.id.img)).getDrawable() != null);
		assertEquals("马拉松赛道公布\n两万名跑者报名参赛", shown(articles));
		assertEquals("专题活动", text(detail.findViewById(R.id.topbar_title)));
		click(articles, 1);
		Intent article = shadowOf(detail).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(SITE + "zthd/201405/t20140502_2.html", article.getStringExtra(WebViewActivity.EXTRA_URL));
	}

	/** A special without a url shows 数据错误 and opens nothing. */
	@Test
	public void specialWithoutUrlShowsToast() {
		// Row 2 is the third special, the one the server gives without a url.
		click(show("2005", 3), 2);
		assertEquals("数据错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	/** 专题报道: a Page list with summaries; an item opens the article page titled by its channel name. */
	@Test
	public void reportOpensTheArticle() {
		ListView list = show("2051", 2);
		// contains rather than equals, as the list shows more text than this run of lines.
		assertTrue(shown(list).contains("聚焦银川两会\n市人大代表建言城市发展\n创建全国文明城市"));
		click(list, 1);
		Intent i = shadowOf(host).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(SITE + "ztbd/201404/t20140412_2.html", i.getStringExtra(WebViewActivity.EXTRA_URL));
		// The title extra is the channel's name, not the article's; the article's own title comes
		// in the serialized ListItem.
		assertEquals("专题报道", i.getStringExtra("title"));
		assertEquals("创建全国文明城市", ((ListItem) i.getSerializableExtra("list_item")).getTitle());
	}
}
