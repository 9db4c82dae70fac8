/*
 * Walks the phone-numbers channel from its office list through one office's numbers to the dialer,
 * and checks that an address the server answers with 404 ends in an error toast. Lists are read
 * through rows(), which unwraps the pull-to-refresh wrapper. Every count excludes header and
 * footer views, and loading only finishes on the main looper while waitFor runs it.
 */
package com.calbedor.tele;

import static com.calbedor.testing.TestSupport.server;
import static com.calbedor.testing.TestSupport.click;
import static com.calbedor.testing.TestSupport.shown;
import static com.calbedor.testing.TestSupport.texts;
import static com.calbedor.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.calbedor.app.TRSApplication;
import com.calbedor.tele.activity.TeleDetailActivity;
import com.calbedor.types.Channel;
import com.calbedor.yinchuannews.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TeleTest {
	/**
	 * Both screens keep their list inside a PullToRefreshListView; the inner ListView holds the
	 * adapter and the header views.
	 */
	static ListView rows(android.app.Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** 便民电话: the offices; one opens its numbers; a number opens the dialer with it. */
	@Test
	public void officeNumberOpensTheDialer() {
		server();
		Channel tele = null;
		// The last channel with this type wins.
		for (Channel c : TRSApplication.app().getFirstClassMenu().getChannelList())
			if ("2006".equals(c.getType())) tele = c;
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, TRSApplication.app().createFragment(tele)).commitNow();
		ListView offices = rows(host, R.id.list);
		waitFor(() -> offices.getCount() - offices.getHeaderViewsCount() - offices.getFooterViewsCount() == 2);
		assertEquals("紧急求助\n公共服务", shown(offices));
		click(offices, 1);
		Intent i = shadowOf(host).getNextStartedActivity();
		// Row 1 is the second office; its url goes to the detail screen as an extra.
		assertEquals("http://citynews.example/mobile/bmdh/gg/", i.getStringExtra(TeleDetailActivity.EXTRA_URL));
		TeleDetailActivity detail = Robolectric.buildActivity(TeleDetailActivity.class, i).setup().get();
		ListView numbers = rows(detail, R.id.listid);
		waitFor(() -> numbers.getCount() - numbers.getHeaderViewsCount() - numbers.getFooterViewsCount() == 2);
		// Each number row shows a name and then its number, so two rows give four lines; the first
		// name is cut and ends in "...".
		assertEquals("银川市公共交通...\n0951-5550101\n自来水报修\n0951-5550102", shown(numbers));
		click(numbers, 1);
		Intent dial = shadowOf(detail).getNextStartedActivity();
		// ACTION_DIAL only fills the dialer with the number from the tel: data below; nothing is
		// called.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0951-5550102", dial.getDataString());
	}

	/** A list the site no longer has (404): the loading view goes and 数据错误 shows. */
	@Test
	public void missingListShowsAnError() {
		server();
		// The intent has no component; building the activity directly with it only needs the
		// extra.
		Intent i = new Intent().putExtra(TeleDetailActivity.EXTRA_URL, "http://citynews.example/mobile/bmdh/none/");
		TeleDetailActivity detail = Robolectric.buildActivity(TeleDetailActivity.class, i).setup().get();
		// The loading view going away marks the end of the failed load, after which the toast is
		// checked.
		waitFor(() -> detail.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		assertEquals("数据错误", ShadowToast.getTextOfLatestToast());
	}
}
