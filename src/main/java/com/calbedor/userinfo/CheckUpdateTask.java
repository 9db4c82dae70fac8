/*
 * Fetches the version JSON in the background and, on the UI thread, offers an update dialog only
 * when its versionCode is greater than the app's own code. Any fetch or parse failure yields null,
 * and then nothing is shown.
 */
package com.calbedor.userinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.calbedor.util.AsyncTask;
import com.calbedor.yinchuannews.R;

import net.endlessstudio.util.Util;

import org.json.JSONObject;

/**
 * Asks the news site for the latest version ({"versionCode":n,"url":apk}); a newer one than
 * R.integer.app_version_code offers its download.
 */
public class CheckUpdateTask extends AsyncTask<Void, Void, JSONObject> {
	public static final String VERSION_URL = "http://www.citynews.example/mobile/appjzt/version.json";

	private final Context mContext;

	public CheckUpdateTask(Context context) {
		mContext = context;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		try {
			// Reads the version URL as utf-8 text; any exception here ends the check quietly.
			return new JSONObject(Util.getString(mContext, VERSION_URL, "utf-8"));
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(final JSONObject version) {
		if (version == null
				|| version.optInt("versionCode") <= mContext.getResources().getInteger(R.integer.app_version_code)) {
			return;
		}
		// mContext must be able to host a dialog, such as an activity.
		new AlertDialog.Builder(mContext).setTitle(R.string.soft_update_title).setMessage(R.string.soft_update_info)
				.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the apk url in whatever app handles it; the later button only
						// dismisses the dialog.
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.optString("url"))));
					}
				}).setNegativeButton(R.string.soft_update_later, null).show();
	}
}
