/*
 * Tests the picture viewer, which is built from a JSON set of pictures and an optional start index
 * in its intent. caption() reads the bottom texts as name|number|description, and colours() reads
 * the centre pixel of each page the pager holds. The tests cover swiping and tapping, collecting,
 * sharing, an empty set, and closing the share panel. Each test first calls server().
 */
package com.calbedor.pic.activity;

import static com.calbedor.testing.TestSupport.server;
import static com.calbedor.testing.TestSupport.text;
import static com.calbedor.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.calbedor.collect.CollectItem;
import com.calbedor.yinchuannews.R;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PicDetailActivityTest {
	static final String B = "http://citynews.example/mobile/jcmt/";
	/**
	 * The third picture has only an imageurl, so its name and description show empty.
	 */
	static final String SET = "[{\"imageurl\":\"" + B + "1.png\",\"imagename\":\"沙湖芦苇\",\"imagedesc\":\"湖边的芦苇荡\"},"
			+ "{\"imageurl\":\"" + B + "2.png\",\"imagename\":\"湖上游船\",\"imagedesc\":\"午后的游船\"},{\"imageurl\":\"" + B + "3.png\"}]";

	@Before
	public void startServer() {
		server();
	}

	static PicDetailActivity open(String set, String index) {
		Intent i = new Intent().putExtra(PicDetailActivity.EXTRA_IMAGES, set);
		// Without an index the viewer opens on the first picture, as the 1/3 caption shows.
		if (index != null) i.putExtra(PicDetailActivity.EXTRA_INDEX, index);
		return Robolectric.buildActivity(PicDetailActivity.class, i).setup().get();
	}

	static String caption(PicDetailActivity a) {
		return text(a.findViewById(R.id.authorid)) + "|" + text(a.findViewById(R.id.picnumid)) + "|" + text(a.findViewById(R.id.descid));
	}

	/** The centre colours of the pictures in the pager's pages, once all are shown. */
	public static String colours(PicDetailActivity a) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.pic_viewflow);
		StringBuilder sb = new StringBuilder();
		// The pager holds only pages near the current item: at item 0 the first two pictures, at
		// item 2 the last two.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView img = (ImageView) pager.getChildAt(i);
			// Pictures arrive asynchronously, so each page is polled until its drawable is a
			// bitmap.
			waitFor(() -> img.getDrawable() instanceof BitmapDrawable);
			// getPixel gives ARGB, so each colour is eight hex digits starting with the ff alpha.
			sb.append(Integer.toHexString(((BitmapDrawable) img.getDrawable()).getBitmap().getPixel(4, 3))).append(' ');
		}
		return sb.toString().trim();
	}

	/** The set's first picture with its texts; a swipe shows the next picture and its texts; a tap toggles the bars. */
	@Test
	public void swipeUpdatesTextsAndTapTogglesBars() {
		PicDetailActivity a = open(SET, null);
		assertEquals("沙湖芦苇|1/3|湖边的芦苇荡", caption(a));
		assertEquals("ffdc2828 ff28aa3c", colours(a));
		((ViewPager) a.findViewById(R.id.pic_viewflow)).setCurrentItem(1);
		assertEquals("湖上游船|2/3|午后的游船", caption(a));
		((ViewPager) a.findViewById(R.id.pic_viewflow)).setCurrentItem(2);
		// The third picture lacks name and description, so only its number shows between empty
		// fields.
		assertEquals("|3/3|", caption(a));
		assertEquals("ff28aa3c ff2850dc", colours(a));

		View bars[] = { a.findViewById(R.id.titielid), a.findViewById(R.id.picdetail_bottom_layput), a.findViewById(R.id.function_layout_id) };
		ViewPager pager = (ViewPager) a.findViewById(R.id.pic_viewflow);
		// A tap on any page toggles all three bars: hidden after the first tap, shown again after
		// a tap on another page.
		pager.getChildAt(0).performClick();
		for (View v : bars) assertEquals(View.GONE, v.getVisibility());
		pager.getChildAt(1).performClick();
		for (View v : bars) assertEquals(View.VISIBLE, v.getVisibility());
	}

	/** The collect button stores the set with the page's index as a "图库" entry; a second tap removes it. */
	@Test
	public void collectAndUncollect() {
		PicDetailActivity a = open(SET, "1");
		CollectItem item = new CollectItem();
		item.setType("图库");
		// The item is matched by type and picture url; index 1 makes the second picture's url the
		// stored one.
		item.setPic(B + "2.png");
		assertFalse(CollectItem.hasCollect(a, item));
		a.findViewById(R.id.colimgid).performClick();
		assertTrue(CollectItem.hasCollect(a, item));
		a.findViewById(R.id.colimgid).performClick();
		assertFalse(CollectItem.hasCollect(a, item));
	}

	/** The share button shares the page's title, description and picture address. */
	@Test
	public void shareSendsThePicture() {
		PicDetailActivity a = open(SET, "1");
		a.findViewById(R.id.shareimgid).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The share text joins name, description and picture url with newlines, sent inside a
		// chooser.
		assertEquals("湖上游船\n午后的游船\n" + B + "2.png", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** An empty set opens with no page. */
	@Test
	public void emptySetOpens() {
		assertEquals(0, ((ViewPager) open("[]", null).findViewById(R.id.pic_viewflow)).getAdapter().getCount());
	}

	/** The share panel closes when its empty part is tapped. */
	@Test
	public void sharePanelCloses() {
		PicDetailActivity a = open(SET, null);
		View panel = a.findViewById(R.id.pic_detail_dialog);
		// The panel is shown by hand; a tap on its bottom layout leaves it open, and only the
		// empty-area handler hides it.
		panel.setVisibility(View.VISIBLE);
		a.shareBottomLayoutClick(panel);
		assertEquals(View.VISIBLE, panel.getVisibility());
		a.shareEmptypositionClick(panel);
		assertEquals(View.GONE, panel.getVisibility());
	}
}
