/*
 * Drives the whole collect flow across screens. An article screen and a picture viewer each have
 * their collect button tapped. The main screen's settings list then opens the collection screen,
 * whose rows are checked for order and text. Each row is reopened, and the picture is uncollected
 * from the reopened viewer. The collection those two activities add to is what CollectActivity
 * reads, both when it is set up and again when it resumes.
 */
package com.calbedor.collect;

import static com.calbedor.testing.TestSupport.click;
import static com.calbedor.testing.TestSupport.server;
import static com.calbedor.testing.TestSupport.shown;
import static com.calbedor.testing.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.calbedor.pic.activity.PicDetailActivity;
import com.calbedor.types.ListItem;
import com.calbedor.yinchuannews.MainActivity;
import com.calbedor.yinchuannews.R;
import com.calbedor.yinchuannews.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CollectTest {
	/**
	 * Prefix for the picture urls in the set; the second picture built from it is the one
	 * collected.
	 */
	static final String B = "http://citynews.example/mobile/jcmt/";
	static final String ARTICLE = "http://citynews.example/mobile/xwzx/yc/a1.html";

	/** J5: collected article and picture are listed in 我的收藏 (settings) and reopen; one deleted in the viewer leaves the list. */
	@Test
	public void collectionListsAndReopensItems() {
		server();
		ListItem article = new ListItem();
		article.setTitle("银川新闻一");
		article.setDate("2014-05-02 10:00");
		Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra(WebViewActivity.EXTRA_URL, ARTICLE)
				.putExtra("list_item", article)).setup().get().findViewById(R.id.collectionimgid).performClick();
		// Index "1" makes the second picture, 湖上游船, the collected one, so its name is what the
		// collection row shows.
		Robolectric.buildActivity(PicDetailActivity.class, new Intent().putExtra(PicDetailActivity.EXTRA_IMAGES,
				"[{\"imageurl\":\"" + B + "1.png\",\"imagename\":\"沙湖芦苇\"},{\"imageurl\":\"" + B + "2.png\",\"imagename\":\"湖上游船\"}]")
				.putExtra(PicDetailActivity.EXTRA_INDEX, "1")).setup().get().findViewById(R.id.colimgid).performClick();

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.topbar_right_icon).performClick();
		// Running the posted main-looper work lets the settings list appear before it is searched.
		ShadowLooper.idleMainLooper();
		ListView settings = (ListView) main.findViewById(android.R.id.list);
		// Every preference whose title matches is clicked; the loop does not stop at the first
		// hit.
		for (int i = 0; i < settings.getAdapter().getCount(); i++) {
			if ("我的收藏".equals(String.valueOf(((Preference) settings.getAdapter().getItem(i)).getTitle()))) {
				settings.performItemClick(null, i, i);
			}
		}
		// Robolectric only records started activities, so the intent from the settings click is
		// replayed into a real CollectActivity.
		ActivityController<CollectActivity> collect = Robolectric.buildActivity(CollectActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		ListView list = (ListView) collect.get().findViewById(R.id.list);
		assertEquals("我的收藏", text(collect.get().findViewById(R.id.topbar_title)));
		// The picture, collected after the article, is listed first; the article row shows its
		// title and date as separate texts.
		assertEquals("湖上游船\n银川新闻一\n2014-05-02 10:00", shown(list));

		// Row 1 is the article: it reopens WebViewActivity with the stored url and the fixed
		// section title 新闻资讯.
		click(list, 1);
		ShadowLooper.idleMainLooper();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(ARTICLE, opened.getStringExtra(WebViewActivity.EXTRA_URL));
		assertEquals("新闻资讯", opened.getStringExtra("title"));
		// Row 0 reopens the viewer at the stored index, which the pager's current item 1 confirms.
		click(list, 0);
		ShadowLooper.idleMainLooper();
		PicDetailActivity viewer = Robolectric.buildActivity(PicDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("湖上游船", text(viewer.findViewById(R.id.authorid)));
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pic_viewflow)).getCurrentItem());
		// A second collect tap in the reopened viewer uncollects the picture; pausing and resuming
		// the collection screen makes it show only the article.
		viewer.findViewById(R.id.colimgid).performClick();
		collect.pause().resume();
		assertEquals("银川新闻一\n2014-05-02 10:00", shown(list));
	}
}
