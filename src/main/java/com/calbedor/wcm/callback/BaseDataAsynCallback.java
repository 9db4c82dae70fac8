package com.calbedor.wcm.callback;

import com.calbedor.util.log.Log;

/**
 * Receives RemoteDataService's answer on the main thread.
 */
public abstract class BaseDataAsynCallback {
	public abstract void onDataLoad(String data);

	public void onError(String url) {
		Log.w("BaseDataAsynCallback", "load failed: " + url);
	}

	public void onDataChanged() {
	}
}
