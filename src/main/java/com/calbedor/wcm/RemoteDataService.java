package com.calbedor.wcm;

import android.content.Context;

import com.calbedor.util.AsyncTask;
import com.calbedor.wcm.callback.BaseDataAsynCallback;

import net.endlessstudio.util.Util;

/**
 * Loads a JSON document in the background and hands it to the callback on the main thread.
 */
public class RemoteDataService {
	private final Context mContext;

	public RemoteDataService(Context context) {
		mContext = context;
	}

	public void loadJSON(final String url, final BaseDataAsynCallback callback) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					return Util.getString(mContext, url, "utf-8");
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(String data) {
				if (data == null) {
					callback.onError(url);
				} else {
					callback.onDataLoad(data);
				}
			}
		}.execute();
	}
}
