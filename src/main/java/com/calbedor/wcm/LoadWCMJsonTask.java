/*
 * Loads a JSON document from a URL through Util.getString on a background AsyncTask and keeps each
 * answer in a file in the app's cache directory. start calls onStart, then on the main thread
 * either onDataReceived or onError, and onEnd last in every case.
 */
package com.calbedor.wcm;

import android.content.Context;

import com.calbedor.util.AsyncTask;
import com.calbedor.util.log.Log;

import net.endlessstudio.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Loads a WCM JSON document. What the server sends is kept in the cache; when the server can't be
 * reached, the cached copy is handed on instead (fromCache true).
 */
public abstract class LoadWCMJsonTask {
	private final Context mContext;

	public LoadWCMJsonTask(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public abstract void onDataReceived(String data, boolean fromCache) throws Exception;

	public void onError(Throwable t) {
		Log.w("LoadWCMJsonTask", "load failed", t);
	}

	protected void onStart() {
	}

	protected void onEnd() {
	}

	public void start(final String url) {
		onStart();
		new AsyncTask<Void, Void, Object[]>() {
			@Override
			protected Object[] doInBackground(Void... params) {
				// The file is named after the URL's hash code in hex, so URLs with the same hash
				// share one file.
				File cache = new File(mContext.getCacheDir(), "wcm" + Integer.toHexString(url.hashCode()));
				try {
					String data = Util.getString(mContext, url, "utf-8");
					// The write sits inside the try, so a failed write is handled like a failed
					// fetch.
					write(cache, data);
					return new Object[] { data, false };
				} catch (IOException e) {
					if (cache.exists()) {
						try {
							return new Object[] { read(cache), true };
						} catch (IOException ignored) {
						}
					}
					// A one-element array carries the failure; data results have two elements, the
					// text and whether it came from the cache.
					return new Object[] { e };
				}
			}

			@Override
			protected void onPostExecute(Object[] result) {
				try {
					if (result[0] instanceof Throwable) {
						onError((Throwable) result[0]);
					} else {
						onDataReceived((String) result[0], (Boolean) result[1]);
					}
				} catch (Exception e) {
					// An exception thrown by onDataReceived goes to onError too, and onEnd still
					// follows.
					onError(e);
				}
				onEnd();
			}
		}.execute();
	}

	private static void write(File file, String data) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data.getBytes("utf-8"));
		} finally {
			out.close();
		}
	}

	private static String read(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			while (off < data.length) {
				int n = in.read(data, off, data.length - off);
				if (n < 0) break;
				off += n;
			}
			return new String(data, 0, off, "utf-8");
		} finally {
			in.close();
		}
	}
}
