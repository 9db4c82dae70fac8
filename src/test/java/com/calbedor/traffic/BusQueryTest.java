/*
 * Drives the bus channel's three query tabs and the screens they open, against the test server.
 * Before each test, showChannel builds the channel fragment in a bare host and keeps its
 * ViewPager. query() fills a tab's boxes and clicks its button, and open() checks that the started
 * intent names the expected screen before building it. Results load in the background, so tests
 * wait on the loading view, the pager's adapter or a posted answer. Rows are read by rendering
 * adapter views afresh rather than from the screen.
 */
package com.calbedor.traffic;

import static com.calbedor.testing.TestSupport.server;
import static com.calbedor.testing.TestSupport.texts;
import static com.calbedor.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calbedor.app.TRSApplication;
import com.calbedor.traffic.activity.BusQueryActivity;
import com.calbedor.traffic.activity.TrafficQueryLineActivity;
import com.calbedor.traffic.activity.TrafficQueryRoteActivity;
import com.calbedor.traffic.activity.TrafficQueryRoteDetailActivity;
import com.calbedor.traffic.activity.TrafficQueryStatueDetailActivity;
import com.calbedor.traffic.activity.TrafficQueryStatusActivity;
import com.calbedor.types.Channel;
import com.calbedor.yinchuannews.R;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BusQueryTest {
	/**
	 * Hosting activity of the channel fragment; the started intents of every tab are read from it.
	 */
	private FragmentActivity host;
	/**
	 * The channel's tab pager, looked up once the fragment is attached.
	 */
	private ViewPager pager;

	/** The 公交查询 channel of the first-class menu, shown as the app shows a channel. */
	@Before
	public void showChannel() {
		server();
		Channel bus = null;
		// The last channel with this type wins.
		for (Channel c : TRSApplication.app().getFirstClassMenu().getChannelList())
			if ("2007".equals(c.getType())) bus = c;
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, TRSApplication.app().createFragment(bus)).commitNow();
		// Runs what the fragment posted while starting, so the pager and its first tab exist
		// before the lookup.
		ShadowLooper.idleMainLooper();
		pager = (ViewPager) host.findViewById(R.id.pager);
	}

	/** The view of the channel's tab n (换乘, 路线, 站台). */
	private View tab(int n) {
		// Jumps without animation; idling then lets the adapter create the tab's fragment so that
		// its view is not null.
		pager.setCurrentItem(n, false);
		ShadowLooper.idleMainLooper();
		return ((Fragment) pager.getAdapter().instantiateItem(pager, n)).getView();
	}

	/** Types into the tab's boxes, clicks its button and returns the screen it starts (or null). */
	private Intent query(int n, String... input) {
		View v = tab(n);
		// Tab 0 takes a start and an end, the others a single box, so input must give as many
		// values as the tab has boxes.
		int[] boxes = n == 0 ? new int[] { R.id.start, R.id.end } : new int[] { R.id.editid };
		for (int i = 0; i < boxes.length; i++) ((EditText) v.findViewById(boxes[i])).setText(input[i]);
		v.findViewById(n == 0 ? R.id.commit : R.id.btnid).performClick();
		// Null when the tab refused the input and started nothing.
		return shadowOf(host).getNextStartedActivity();
	}

	private static <T extends Activity> T open(Class<T> c, Intent i) {
		// A wrong screen fails here with both class names rather than later on a missing view.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T loaded(final Activity a, int id) {
		// The view is looked up before the wait; only the loading view decides when loading is
		// over, and a screen without one counts as loaded.
		final T l = (T) a.findViewById(id);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.loading_view) == null || a.findViewById(R.id.loading_view).getVisibility() == View.GONE;
			}
		});
		return l;
	}

	/** Opens the screen and leaves it at once, then lets the service's late answer reach it. */
	private static void leaveAtOnce(Class<? extends Activity> c, Intent i) throws InterruptedException {
		// The screen never resumes and is destroyed at once, while its request may still be
		// running.
		Robolectric.buildActivity(c, i).create().start().stop().destroy();
		// Sleeps while the main looper has nothing queued, up to 500 times 20 ms, so the late
		// answer has time to post; idling then runs it against the destroyed screen.
		for (int n = 0; n < 500 && shadowOf(Looper.getMainLooper()).isIdle(); n++) Thread.sleep(20);
		ShadowLooper.idleMainLooper();
	}

	private static String row(ListView l, int i) {
		// Renders a fresh row view from the adapter, so rows off the screen can be read; its lines
		// are joined by spaces.
		return texts(l.getAdapter().getView(i, null, l)).replace('\n', ' ');
	}

	private static Intent click(ListView l, int i) {
		// The row is clicked with id 0; the started intent is read from the list's own activity,
		// not from the host.
		l.performItemClick(l.getAdapter().getView(i, null, l), i, 0);
		return shadowOf((Activity) l.getContext()).getNextStartedActivity();
	}

	/** The three tabs; a line number shows the line's two directions, each with its stops in order. */
	@Test
	public void lineShowsBothDirectionsWithTheirStops() {
		// startsWith, because the tab strip may hold more text after the three titles.
		assertTrue(texts(host.findViewById(R.id.tabs)).startsWith("换乘\n路线\n站台"));
		TrafficQueryLineActivity line = open(TrafficQueryLineActivity.class, query(1, "1"));
		// The line screen gets its adapter only once the answer has arrived.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ViewPager) line.findViewById(R.id.pager)).getAdapter() != null;
			}
		});
		ViewPager p = (ViewPager) line.findViewById(R.id.pager);
		assertEquals("开往新市区\n开往火车站", texts(line.findViewById(R.id.tabs)));
		String[] dirs = new String[2];
		for (int d = 0; d < 2; d++) {
			p.setCurrentItem(d, false);
			ShadowLooper.idleMainLooper();
			ListView stops = (ListView) ((Fragment) p.getAdapter().instantiateItem(p, d)).getView();
			// Records the first row, the last row and the row count; "1 火车站", "5 新市区" and 5 give
			// "1 火车站 5 新市区 5".
			dirs[d] = row(stops, 0) + " " + row(stops, stops.getCount() - 1) + " " + stops.getCount();
		}
		// The two directions run over the same five stops in opposite order.
		assertEquals("1 火车站 5 新市区 5", dirs[0]);
		assertEquals("1 新市区 5 火车站 5", dirs[1]);
	}

	/** A stop name lists the matching stops with their lines; a stop shows its lines and a line opens its query. */
	@Test
	public void stopSearchListsItsLinesAndLeadsToALine() {
		TrafficQueryStatusActivity status = open(TrafficQueryStatusActivity.class, query(2, "门"));
		// "门" matches two stops.
		ListView l = loaded(status, R.id.listid);
		assertEquals(2, l.getCount());
		// Each row gives the stop, its line count and its lines; trim drops the padding at the
		// ends of the joined text.
		assertEquals("南门 2 1路  3路", row(l, 0).trim());
		assertEquals("东门 2 2路  3路", row(l, 1).trim());
		Activity detail = open(TrafficQueryStatueDetailActivity.class, click(l, 0));
		ListView lines = (ListView) detail.findViewById(R.id.list);
		assertTrue(texts(detail.findViewById(R.id.topbar)).contains("南门"));
		assertEquals("1路 火车站-新市区", row(lines, 0));
		assertEquals("3路 南门-大学城", row(lines, 1));
		// The second line of 南门 is 3路, and its intent carries only the bare number "3".
		assertEquals("3", click(lines, 1).getStringExtra(TrafficQueryLineActivity.EXTRA_KEY));
	}

	/** Start and end (swapped) list the transfer plans; a plan shows its rides and stops. */
	@Test
	public void transferListsPlansAndAPlanShowsItsDetail() {
		View v = tab(0);
		((EditText) v.findViewById(R.id.start)).setText("光明广场");
		((EditText) v.findViewById(R.id.end)).setText(" 鼓楼 ");
		// Swaps the two boxes, so the start becomes " 鼓楼 " and the end 光明广场; query then reads them
		// back and types the same values again.
		v.findViewById(R.id.changestatus).performClick();
		Activity rote = open(TrafficQueryRoteActivity.class, query(0, ((EditText) v.findViewById(R.id.start)).getText().toString(),
				((EditText) v.findViewById(R.id.end)).getText().toString()));
		ListView l = loaded(rote, R.id.list);
		// The screen shows the swapped order, and 鼓楼 without its surrounding spaces.
		assertTrue(texts(rote.getWindow().getDecorView()).contains("鼓楼\n光明广场"));
		assertEquals(2, l.getCount());
		// Each plan row shows its rides, its length and its stop count.
		assertEquals("1路→3路 3.0公里 5站", row(l, 0));
		assertEquals("2路→3路 2.3公里 5站", row(l, 1));
		Activity detail = open(TrafficQueryRoteDetailActivity.class, click(l, 0));
		assertEquals("详情\n1路→3路\n3.0公里\n5站\n鼓楼\n1路\n2\n南门\n3路\n3\n光明广场", texts(detail.getWindow().getDecorView()));
	}

	/** Empty or bad input shows its message and opens nothing. */
	@Test
	public void badInputShowsItsMessageAndStartsNothing() {
		String[][] cases = { { "1", "", "请输入公交路数" }, { "1", "1a", "请输入正确的公交路数" }, { "2", " ", "请输入公交站名" },
				{ "0", "", "鼓楼", "起点和终点不能为空" }, { "0", "鼓楼", "南门!", "请输入有效的起点和终点" } };
		for (String[] c : cases) {
			// Each case is tab, inputs, expected message; {"1", "1a", message} queries tab 1 with
			// the single input "1a".
			String[] in = java.util.Arrays.copyOfRange(c, 1, c.length - 1);
			// The message doubles as the assertion text, so a failing case names itself.
			assertNull(c[c.length - 1], query(Integer.parseInt(c[0]), in));
			assertEquals(c[c.length - 1], ShadowToast.getTextOfLatestToast());
		}
	}

	/** Unknown line, stop and route: the service's empty answer shows 无相关数据 and no list. */
	@Test
	public void noDataAnswerShowsNoData() {
		Activity line = open(TrafficQueryLineActivity.class, query(1, "99"));
		// The pager stays without an adapter when the answer is empty.
		assertNull(((ViewPager) loaded(line, R.id.pager)).getAdapter());
		assertEquals("无相关数据", ShadowToast.getTextOfLatestToast());
		// Cleared so that the next check sees a new toast rather than this one.
		ShadowToast.reset();
		assertNull(((ListView) loaded(open(TrafficQueryStatusActivity.class, query(2, "机场")), R.id.listid)).getAdapter());
		assertEquals("无相关数据", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// Here the route list exists but holds no rows.
		assertEquals(0, ((ListView) loaded(open(TrafficQueryRoteActivity.class, query(0, "火车站", "机场")), R.id.list)).getCount());
		assertEquals("无相关数据", ShadowToast.getTextOfLatestToast());
		assertTrue(texts(Robolectric.buildActivity(BusQueryActivity.class).setup().get().getWindow().getDecorView()).contains("公交查询"));
	}

	/** A stop search or a transfer left before the service answers: the answer is dropped, no crash. */
	@Test
	public void answerAfterLeavingIsDropped() throws InterruptedException {
		leaveAtOnce(TrafficQueryStatusActivity.class, query(2, "机场"));
		leaveAtOnce(TrafficQueryRoteActivity.class, query(0, "火车站", "机场"));
		// Neither late answer made a toast; both queries were valid, so no input message was shown
		// either.
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
