/*
 * Checks that screens built on web views load the expected page: AboutActivity, FlightActivity,
 * menu channels of types 2071 and 2081 hosted in a plain FragmentActivity, and WebViewActivity
 * started from PushActivity. assertLoads finds the first WebView under the window's decor view,
 * compares the last URL it was asked to load, and fetches that URL itself to check the answer is a
 * page with an h1 closing tag. server() runs before each test, ahead of those fetches.
 */
package com.calbedor.yinchuannews;

import static com.calbedor.testing.TestSupport.server;
import static com.calbedor.testing.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calbedor.app.TRSApplication;
import com.calbedor.types.Channel;
import com.calbedor.types.ListItem;
import com.calbedor.yinchuannews.about.AboutActivity;
import com.calbedor.yinchuannews.flight.FlightActivity;
import com.calbedor.yinchuannews.webview.WebViewActivity;

import net.endlessstudio.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
	@Before
	public void startServer() {
		server();
	}

	/**
	 * Depth-first in child order; returns the first WebView found, or null when the tree holds
	 * none.
	 */
	private static WebView webView(View v) {
		if (v instanceof WebView) return (WebView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = webView(((ViewGroup) v).getChildAt(i));
			if (w != null) return w;
		}
		return null;
	}

	/** The screen's web view loads the page, which the site serves. */
	private static void assertLoads(Activity a, String url) throws Exception {
		// Robolectric records the last URL passed to loadUrl without rendering a page.
		assertEquals(url, shadowOf(webView(a.getWindow().getDecorView())).getLastLoadedUrl());
		// Fetched separately as UTF-8 text; containing </h1> shows the server answers the URL with
		// a page.
		assertTrue(Util.getString(a, url, "utf-8").contains("</h1>"));
	}

	@Test
	public void aboutShowsTheAboutPage() throws Exception {
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertLoads(a, "http://news.example/mobile/about/201403/t20140324_42359.html");
		assertEquals("关于我们", text(a.findViewById(R.id.topbar_title)));
	}

	@Test
	public void flightShowsTheFlightPage() throws Exception {
		FlightActivity a = Robolectric.buildActivity(FlightActivity.class).setup().get();
		assertLoads(a, "http://203.0.113.6/baidu/index.php?bd_user=YOUR_BD_USER&bd_sig=YOUR_BD_SIG&canvas_pos=platform");
		assertEquals("航班查询", text(a.findViewById(R.id.topbar_title)));
	}

	/** 公交线路 and 网上违章查询: each channel shows its web page. */
	@Test
	public void webChannelsShowTheirPages() throws Exception {
		for (Channel c : TRSApplication.app().getFirstClassMenu().getChannelList()) {
			// Only the two web channel types are built; all others are skipped.
			if (!c.getType().equals("2071") && !c.getType().equals("2081")) continue;
			FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
			host.getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, TRSApplication.app().createFragment(c)).commitNow();
			assertLoads(host, c.getUrl());
		}
	}

	/** A pushed news item opens the article page with the item, a pushed page without; the push screen closes. */
	@Test
	public void pushOpensTheArticlePageAndFinishes() throws Exception {
		String url = "http://citynews.example/mobile/ztbd/201404/t20140410_1.html";
		// Each case pairs the push intent's action with the title the article screen should
		// receive.
		String[][] cases = { { PushActivity.ACTION_NEWS, "推送资讯" }, { PushActivity.ACTION_WEB_PAGE, "推送消息" } };
		for (String[] c : cases) {
			// The pushed URL travels as the intent's data; the push screen starts the article
			// screen during setup.
			PushActivity push = Robolectric.buildActivity(PushActivity.class, new Intent(c[0], Uri.parse(url))).setup().get();
			Intent i = shadowOf(push).getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
			assertEquals(url, i.getStringExtra(WebViewActivity.EXTRA_URL));
			assertEquals(c[1], i.getStringExtra("title"));
			ListItem item = (ListItem) i.getSerializableExtra("list_item");
			// == holds because c[0] is the very constant; only the news action passes a ListItem
			// with the pushed URL, the web-page action passes none.
			assertEquals(c[0] == PushActivity.ACTION_NEWS ? url : null, item == null ? null : item.getUrl());
			assertTrue(push.isFinishing());
			// The started intent builds the article screen, which must load the pushed URL.
			assertLoads(Robolectric.buildActivity(WebViewActivity.class, i).setup().get(), url);
		}
	}
}
