/*
 * Tests the picture list channel. list() asks the application for the fragment of a type 20021
 * channel, commits it into a plain FragmentActivity and calls notifyDisplay, and waitCount() polls
 * until the adapter holds n rows. The tests check the picture tabs behind the main screen's bottom
 * bar, paging with relative times, and opening the viewer from a row and from the banner. They
 * also check how createPage merges imagesatrributes into the images, and the toast for an item
 * without pictures.
 */
package com.calbedor.pic.fragment;

import static com.calbedor.testing.TestSupport.server;
import static com.calbedor.testing.TestSupport.texts;
import static com.calbedor.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.calbedor.app.TRSApplication;
import com.calbedor.pic.activity.PicDetailActivity;
import com.calbedor.pic.activity.PicDetailActivityTest;
import com.calbedor.types.Channel;
import com.calbedor.types.ListItem;
import com.calbedor.types.Page;
import com.calbedor.yinchuannews.MainActivity;
import com.calbedor.yinchuannews.R;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PicFragmentTest {
	static final String JCMT = "http://citynews.example/mobile/jcmt/";
	/**
	 * Hosts the fragment from list(); started activities are read from it.
	 */
	FragmentActivity host;

	@Before
	public void start() {
		server();
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	}

	PicFragment list(String url) {
		Channel c = new Channel();
		c.setType("20021");
		c.setUrl(url);
		PicFragment f = (PicFragment) TRSApplication.app().createFragment(c);
		// commitNow attaches the fragment at once, so notifyDisplay can start its load straight
		// after.
		host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, f).commitNow();
		f.notifyDisplay();
		return f;
	}

	static void waitCount(PicFragment f, int n) {
		waitFor(() -> f.getAdapter().getCount() == n);
	}

	static String daysAgo(String date) throws Exception {
		long t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
		// Whole days elapsed, rounded down at 86400000 ms a day: a time 3.5 days ago gives "3天前".
		// The expected text is computed so it matches whenever the test runs.
		return (System.currentTimeMillis() - t) / 86400000 + "天前";
	}

	/** J23: the bottom bar's 精彩美图 shows the picture sub-channels as tabs, three to a screen, each a picture list. */
	@Test
	public void tabsShowTheSubChannelsThreeOnScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioGroup) main.findViewById(R.id.bottom_bar)).check(R.id.menu_picture);
		PicTabsFragment tabs = (PicTabsFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		waitFor(() -> texts(tabs.getView()).contains("沙湖秋色\n贺兰山岩画"));
		assertEquals("精彩美图", texts(main.findViewById(R.id.topbar_title)));
		// The tab bar's first child is the strip of tab views, whose texts are 风光 and 人物.
		ViewGroup strip = (ViewGroup) tabs.getTab().getChildAt(0);
		assertEquals("风光\n人物", texts(strip));
		assertTrue(tabs.getTab().getWidth() > 0);
		// Width above zero is checked first so the equality cannot pass as 0 == 0; each tab is a
		// third of the bar.
		assertEquals(tabs.getTab().getWidth() / 3, strip.getChildAt(1).getWidth());
	}

	/** J24: page 0 (banner topic, rows with their relative times, long titles cut), then page 1 at the end. */
	@Test
	public void listShowsPage0ThenPage1WithRelativeTimes() throws Exception {
		PicFragment f = list(JCMT + "fg/");
		waitCount(f, 2);
		String shown = texts(f.getView());
		assertTrue(shown, shown.contains("沙湖秋色"));
		// The long title ends in "..." where it is cut, followed by its relative time.
		assertTrue(shown, shown.contains("贺兰山岩画与西夏王陵的秋天景色...\n" + daysAgo("2014-03-20 10:00:00")));
		assertTrue(shown, shown.contains("黄河夜景\n" + daysAgo("2014-05-01 08:30:00")));
		ListView lv = f.getListView().getRefreshableView();
		// Scrolling a screen's height reaches the list's end, which loads page 1 and brings the
		// count to three.
		lv.scrollListBy(lv.getHeight());
		waitCount(f, 3);
		assertEquals("镇北堡\n" + daysAgo("2013-12-24 18:00:00"), texts(f.getAdapter().getView(2, null, lv)));
	}

	/** J24/J25: a row, and the banner topic, open the viewer on their pictures with their names and descriptions. */
	@Test
	public void rowOpensTheViewerWithItsPictures() {
		PicFragment f = list(JCMT + "fg/");
		waitCount(f, 2);
		ListView lv = f.getListView().getRefreshableView();
		// The first row sits after the header views, so its position equals the header count.
		shadowOf(lv).performItemClick(lv.getHeaderViewsCount());
		Intent i = shadowOf(host).getNextStartedActivity();
		assertEquals(PicDetailActivity.class.getName(), i.getComponent().getClassName());
		PicDetailActivity a = Robolectric.buildActivity(PicDetailActivity.class, i).setup().get();
		assertEquals("岩画\n1/2\n太阳神", texts(a.findViewById(R.id.picdetail_bottom_layput)));
		assertEquals("ff28aa3c ffe6c81e", PicDetailActivityTest.colours(a));
		// The banner is found among the headers by its topic title, and its first child is
		// clicked.
		for (int p = 0; p < lv.getHeaderViewsCount(); p++) {
			ViewGroup header = (ViewGroup) lv.getAdapter().getView(p, null, lv);
			if (texts(header).contains("沙湖秋色")) header.getChildAt(0).performClick();
		}
		a = Robolectric.buildActivity(PicDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		assertEquals("沙湖芦苇\n1/3\n湖边的芦苇荡", texts(a.findViewById(R.id.picdetail_bottom_layput)));
	}

	/** imagesatrributes: one entry a picture, fields by their prefixes, missing ones left out. */
	@Test
	public void imagesatrributesAreMergedIntoTheImages() throws Exception {
		// In imagesatrributes, pictures are split by "||", fields by ",,", and name from value by
		// "::". The first entry gives image 0 imagename t1 and imagedesc d1 but no author field,
		// and the second gives image 1 imagename t2. Only the two pictures present are checked.
		Page p = new PicFragment().createPage("{\"page_info\":{\"page_count\":\"1\",\"page_index\":\"0\"},\"topic_datas\":[],"
				+ "\"datas\":[{\"title\":\"t\",\"lastupdatetime\":\"2014-01-01 00:00:00\",\"images\":[{\"imageurl\":\"u1\"},{\"imageurl\":\"u2\"}],"
				+ "\"imagesatrributes\":\" INFODESC::d1,,INFOAUTHOR::a1,,INFOTITLE::t1||INFOTITLE::t2||INFOTITLE::t3\"}]}");
		ListItem item = p.getDataList().get(0);
		assertEquals("u1", item.getImgUrl());
		// The item's url holds the merged pictures as a JSON array string, and its image url is
		// the first picture's.
		JSONArray images = new JSONArray(item.getUrl());
		assertEquals("{\"imageurl\":\"u1\",\"imagename\":\"t1\",\"imagedesc\":\"d1\"}", images.get(0).toString());
		assertEquals("{\"imageurl\":\"u2\",\"imagename\":\"t2\"}", images.get(1).toString());
	}

	/** An item without pictures says 数据错误 and opens nothing. */
	@Test
	public void itemWithoutUrlToasts() {
		PicFragment f = list(JCMT + "fg/");
		// A bare ListItem carries no url, so the click toasts and starts no activity.
		f.onItemClick(new ListItem());
		assertEquals("数据错误", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(host).getNextStartedActivity());
	}
}
