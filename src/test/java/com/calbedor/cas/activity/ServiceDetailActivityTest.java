package com.calbedor.cas.activity;

import static com.calbedor.testing.TestSupport.server;
import static com.calbedor.testing.TestSupport.texts;
import static com.calbedor.testing.TestSupport.waitFor;
import static com.calbedor.testing.TestSupport.whileNothingAnswers;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.calbedor.yinchuannews.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServiceDetailActivityTest {

	/** resultapp.jsp answers an unknown docid with an empty result: the loading view goes, the page stays empty. */
	@Test
	public void unknownDocumentShowsNothing() {
		server();
		Intent intent = new Intent().putExtra("title", "服务搜索").putExtra("date", "2014-03-01").putExtra("id", "999");
		final ServiceDetailActivity a = Robolectric.buildActivity(ServiceDetailActivity.class, intent).setup().get();
		waitFor(() -> a.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		assertEquals("", texts(a.findViewById(android.R.id.content)));
	}

	/** The fetch fails (nothing answers at the proxy's port): the loading view goes and 数据错误！ shows. */
	@Test
	public void failedFetchShowsAnError() throws Exception {
		server();
		whileNothingAnswers(() -> {
			final ServiceDetailActivity a = Robolectric.buildActivity(ServiceDetailActivity.class, new Intent().putExtra("id", "1")).setup().get();
			waitFor(() -> a.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		});
		assertEquals("数据错误！", ShadowToast.getTextOfLatestToast());
	}
}
