/*
 * Exercises the list channels of the sliding-menu main screen. open() rebuilds the first-class
 * menu so it holds only the named channel, starts the main activity and waits until the fragment
 * in the container has loaded its first page. The helpers render rows afresh, click them with the
 * list's header offset and read title colours. The tests cover the document list with its web
 * view, greying of read rows, the guide list, the search list with its detail screen, and a search
 * with no match.
 */
package com.calbedor.fragment;

import static com.calbedor.testing.TestSupport.server;
import static com.calbedor.testing.TestSupport.text;
import static com.calbedor.testing.TestSupport.texts;
import static com.calbedor.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.app.TRSApplication;
import com.calbedor.cas.activity.ServiceDetailActivity;
import com.calbedor.cas.activity.WebCasViewActivity;
import com.calbedor.main.slidingmenu.SlidingMenuMainActivity;
import com.calbedor.readhistory.ReadHistoryManager;
import com.calbedor.types.Channel;
import com.calbedor.types.FirstClassMenu;
import com.calbedor.yinchuannews.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CasListTest {
	/**
	 * Main activity from the latest open(); click() reads the next started activity from it.
	 */
	private SlidingMenuMainActivity main;

	/** Shows the menu channel of that title (its url replaced when term is given) and waits for its first page of this visit (the read history outlives a test). */
	private AbsListFragment open(String title, String term) {
		server();
		// A fresh menu replaces the application's, so the main screen holds only channels with
		// this title; each copy keeps the original's type.
		FirstClassMenu menu = new FirstClassMenu();
		for (Channel c : TRSApplication.app().getFirstClassMenu().getChannelList()) {
			if (!c.getTitle().equals(title)) continue;
			Channel copy = new Channel();
			copy.setTitle(title);
			copy.setType(c.getType());
			// Without a term the channel's own url is kept; with one, the url becomes a query
			// carrying the term and rows=10.
			copy.setUrl(term == null ? c.getUrl() : "http://data.example/app/?content=" + term + "&rows=10");
			menu.getChannelList().add(copy);
		}
		TRSApplication.app().setFirstClassMenu(menu);
		// start is taken before the activity is built, so a read-history time at or after it can
		// only come from this visit's request, not one left by an earlier test.
		final long start = System.currentTimeMillis();
		main = Robolectric.buildActivity(SlidingMenuMainActivity.class).setup().get();
		final AbsListFragment f = (AbsListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		// Waits both for the page-0 request time to be recorded and for refreshing to end, so the
		// adapter already holds the loaded rows.
		waitFor(() -> ReadHistoryManager.getInstance(main).getTime(f.getRequestUrl(0)) >= start && !f.getListView().isRefreshing());
		return f;
	}

	private static String rows(AbsListFragment f) {
		StringBuilder sb = new StringBuilder();
		// Each row's texts are followed by a newline, so the expected strings list title, summary,
		// author and date, row after row.
		for (int i = 0; i < f.getAdapter().getCount(); i++) sb.append(texts(row(f, i))).append("\n");
		return sb.toString();
	}

	private static View row(AbsListFragment f, int i) {
		// Passing a null convertView inflates a new row each call, so a row built before a click
		// keeps the state of when it was bound.
		return f.getAdapter().getView(i, null, f.getListView().getRefreshableView());
	}

	private Intent click(AbsListFragment f, View row, int i) {
		ListView lv = f.getListView().getRefreshableView();
		// The list position counts the header views first, while the id stays the adapter index.
		lv.performItemClick(row, i + lv.getHeaderViewsCount(), i);
		return shadowOf(main).getNextStartedActivity();
	}

	private static int titleColor(View row) {
		return ((TextView) row.findViewById(R.id.title)).getCurrentTextColor();
	}

	/** 政务公开 lists documents.json (page 1 follows at the list's end); a row opens WebCasViewActivity, which loads the row url's webURL page with JavaScript. */
	@Test
	public void casRowOpensTheWebPageOfItsWebURL() {
		AbsListFragment f = open("政务公开", null);
		// startsWith leaves room for rows after the first two; the second row has no summary and
		// shows the placeholder "  暂无简介".
		assertTrue(rows(f).startsWith("银川市2014年政府工作报告\n2014年主要工作安排\n银川市人民政府办公厅\n2014-03-21\n"
				+ "银川市城市管理办法\n  暂无简介\n银川市城市管理局\n2014-03-19\n"));
		Intent intent = click(f, row(f, 0), 0);
		final WebCasViewActivity web = Robolectric.buildActivity(WebCasViewActivity.class, intent).setup().get();
		final WebView wv = (WebView) web.findViewById(R.id.web_view);
		final String page = "http://citynews.example/mobile/zwgk/201403/t20140321_101.html";
		waitFor(() -> page.equals(shadowOf(wv).getLastLoadedUrl()));
		assertEquals("政务公开", text(web.findViewById(R.id.title_text)));
		assertTrue(wv.getSettings().getJavaScriptEnabled());
		// Reporting progress 100 makes the activity load its picture-size script, which then
		// becomes the last loaded url.
		shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100);
		assertEquals("javascript:setPicSize(350,350)", shadowOf(wv).getLastLoadedUrl());
		// A download is handed on as an ACTION_VIEW intent whose data is the file url.
		shadowOf(wv).getDownloadListener().onDownloadStart("http://citynews.example/a.pdf", "", "", "application/pdf", 9);
		Intent view = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://citynews.example/a.pdf"), view.getData());
	}

	/** The tapped row greys at once, and stays grey when the list binds it again from the read history. */
	@Test
	public void readRowGreys() {
		AbsListFragment f = open("政务公开", null);
		// The row view is built before the click so the same view can be checked after it greys.
		View read = row(f, 1);
		int normal = main.getResources().getColor(R.color.list_item_title);
		assertEquals(normal, titleColor(read));
		click(f, read, 1);
		assertEquals(Color.GRAY, titleColor(read));
		// A second open() builds a new main screen; row 1 there is bound anew and still grey,
		// taken from the read history that outlives the first screen.
		assertEquals(Color.GRAY, titleColor(row(open("政务公开", null), 1)));
	}

	/** 办事服务 lists the service guides (catalogue 2) of its term 指南. */
	@Test
	public void serviceListShowsTheGuides() {
		AbsListFragment f = open("办事服务", null);
		assertEquals("居民身份证办理指南\n首次申领、换领和补领居民身份证的材料与流程\n银川市公安局户政管理处\n2014-03-20\n"
				+ "社会保障卡申领指南\n  暂无简介\n银川市人力资源和社会保障局\n2014-03-18\n"
				+ "个体工商户营业执照办理指南\n个体工商户设立登记所需材料\n银川市工商行政管理局\n2014-03-15\n", rows(f));
	}

	/** 服务搜索 (term 社保) lists the matching documents; a row opens ServiceDetailActivity with the document's content. */
	@Test
	public void searchListsTheMatchesAndARowShowsTheDocument() {
		AbsListFragment f = open("服务搜索", null);
		assertEquals("银川市社保缴费基数调整通知\n2014年度社保缴费基数按上年平均工资核定\n银川市社会保险事业管理局\n2014-03-12\n"
				+ "养老保险关系转移接续办法\n跨地区就业人员养老保险关系的转移\n银川市社会保险事业管理局\n2014-03-10\n", rows(f));
		// The detail screen is built from the row's intent and checked only once its loading view
		// is gone.
		final ServiceDetailActivity d = Robolectric.buildActivity(ServiceDetailActivity.class, click(f, row(f, 0), 0)).setup().get();
		waitFor(() -> d.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		// Texts in order: channel title, document title, date, author cut to five characters plus
		// "...", then content.
		assertEquals("服务搜索\n银川市社保缴费基数调整通知\n2014-03-12\n银川市社会...\n"
				+ "自2014年4月起，社保缴费基数按上年度全市在岗职工月平均工资核定，上下限为其300%和60%。",
				texts(d.findViewById(android.R.id.content)));
	}

	/** A term with no document in the search catalogue (the guides are catalogue 2) lists nothing. */
	@Test
	public void searchWithNoMatchListsNothing() {
		assertEquals(0, open("服务搜索", "指南").getAdapter().getCount());
	}
}
