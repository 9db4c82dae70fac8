/*
 * Runs the app from its launcher and records what it shows instead of asserting. The splash
 * activity is driven until it starts its next activity, that intent builds MainActivity, and after
 * a fixed settling period the window's texts are printed and the window is drawn into a PNG.
 * Native graphics mode makes the Canvas drawing produce real pixels.
 */
package com.calbedor.yinchuannews;

import static com.calbedor.testing.TestSupport.server;
import static com.calbedor.testing.TestSupport.texts;
import static com.calbedor.testing.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README): starts the app's launcher under Robolectric with the replacement server,
 * lets it reach the main screen, prints what that screen shows and saves target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		server();
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll advances the main looper by 100 ms of virtual time, so the splash's
				// delayed start can fire while real time passes for its background work.
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				next[0] = shadowOf(splash).getNextStartedActivity();
				return next[0] != null;
			}
		});
		// Built from the intent the splash started, so MainActivity gets the same extras as in the
		// app.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
		// About 2 s of virtual time (20 × 100 ms) and 1 s of real sleep let background loads post
		// their results before the capture.
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		View root = main.getWindow().getDecorView();
		System.out.println("=== " + main.getClass().getSimpleName() + " ===\n" + texts(root));
		// Uses the decor view's laid-out size, which must be non-zero for createBitmap to succeed.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must already exist; quality 100 has no effect on PNG, which is
		// lossless.
		FileOutputStream out = new FileOutputStream("target/start-screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/start-screen.png");
	}
}
