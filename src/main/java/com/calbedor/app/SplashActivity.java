/*
 * Downloads the first-class menu at startup and stores it in the application. On success it waits
 * SPLASH_DURATION and then opens the main screen; on failure it only shows an error toast and
 * stays on the splash. It also keeps one string under ad_url in the private preferences file named
 * splash.
 */
package com.calbedor.app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.calbedor.main.MainActivityController;
import com.calbedor.mobile.R;
import com.calbedor.tasks.DownloadFirstClassMenuTask;
import com.calbedor.types.FirstClassMenu;

/**
 * The framework's splash: loads the first-class menu, then showView(ok), then the main screen.
 */
public class SplashActivity extends TRSFragmentActivity {
	public static final long SPLASH_DURATION = 2000;
	private static final String SP_NAME = "splash";
	private static final String KEY_AD_URL = "ad_url";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new DownloadFirstClassMenuTask(this) {
			@Override
			public void onReceived(FirstClassMenu menu) {
				TRSApplication.app().setFirstClassMenu(menu);
				showView(true);
			}

			@Override
			public void onError(Throwable t) {
				showView(false);
			}
		}.start(TRSApplication.app().getFirstClassUrl());
	}

	protected void showView(boolean isCorrectData) {
		if (!isCorrectData) {
			Toast.makeText(this, R.string.data_parse_wrong, Toast.LENGTH_LONG).show();
			return;
		}
		// 2000 ms after a good load the main screen opens and the splash finishes, so pressing
		// back does not return to it.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showMain();
				finish();
			}
		}, SPLASH_DURATION);
	}

	protected void showMain() {
		MainActivityController.show(this);
	}

	public String getSplashSpValue() {
		// Gives an empty string when nothing has been saved yet.
		return getSharedPreferences(SP_NAME, MODE_PRIVATE).getString(KEY_AD_URL, "");
	}

	public void setSplashSp(String url) {
		SharedPreferences.Editor editor = getSharedPreferences(SP_NAME, MODE_PRIVATE).edit();
		editor.putString(KEY_AD_URL, url);
		// commit writes synchronously before it returns.
		editor.commit();
	}
}
