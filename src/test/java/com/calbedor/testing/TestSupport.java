package com.calbedor.testing;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import org.robolectric.shadows.ShadowLooper;
import stubserver.ReplacementServer;

/** Shared helpers for the Robolectric tests and the start command. */
public class TestSupport {
	/** The replacement server, started once; the app's HTTP goes to it through the proxy properties. */
	public static ReplacementServer server() {
		return ReplacementServer.start();
	}

	/** Runs body with the proxy pointed at a closed port, so that every request of the app fails to connect. */
	public static void whileNothingAnswers(Runnable body) throws IOException {
		String port = System.getProperty("http.proxyPort");
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			body.run();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	/** Runs the main looper until the condition holds (background work posts back to it); fails after ~10 s. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				ShadowLooper.idleMainLooper();
				if (Boolean.TRUE.equals(condition.call())) return;
				if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 10 s");
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The text of a TextView, shown or not. */
	public static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The non-empty texts of all visible TextViews under root, one a line. */
	public static String texts(View root) {
		StringBuilder sb = new StringBuilder();
		collect(root, sb);
		return sb.toString();
	}

	/** Lays the view out on a tall screen, then its texts. */
	public static String shown(View v) {
		v.measure(0, 0);
		v.layout(0, 0, 480, 2000);
		return texts(v);
	}

	/** Clicks a row of a list that may have header views. */
	public static void click(android.widget.ListView list, int row) {
		int p = list.getHeaderViewsCount() + row;
		list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) sb.append(sb.length() > 0 ? "\n" : "").append(t);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
		}
	}
}
