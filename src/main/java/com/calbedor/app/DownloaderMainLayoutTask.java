/*
 * Runs a remote JSON layout load off the main thread and waits until the load service answers. It
 * then broadcasts success or failure locally and shows the main screen. doInBackground turns
 * RemoteDataService's callbacks into a plain result through a one-count latch and a one-slot array
 * that the callbacks write into. onPostExecute maps that result to one of two local broadcast
 * actions before calling MainActivityController.show with the same context.
 */
package com.calbedor.app;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.calbedor.main.MainActivityController;
import com.calbedor.util.AsyncTask;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;

import java.util.concurrent.CountDownLatch;

public class DownloaderMainLayoutTask extends AsyncTask<String, Integer, Boolean>{
	private Context mContext;
	private String  mUrl;
	private String ACTION_DOWNLOAD_MAIN_LAYOUT_COMPLETE = "com.calbedor.main.mainactivitycintroller.receiver.complete";
	private String ACTION_DOWNLOAD_MAIN_LAYOUT_FAILED = "com.calbedor.main.mainactivitycintroller.receiver.failed";
	
	public DownloaderMainLayoutTask(String url, Context context){
		mContext = context;		
		mUrl = url;
	}
	
	@Override
	protected Boolean doInBackground(String... parms) {
        // A one-element array lets the anonymous callback set a result that this method reads
        // afterwards; it starts out false.
        final boolean[] returnValue = new boolean[1];
        // Each callback path counts this down exactly once, so the await below is released by the
        // first answer.
        final CountDownLatch answered = new CountDownLatch(1);
		RemoteDataService srv = new RemoteDataService(mContext);
		// the callback records whether a non-empty layout was received
		srv.loadJSON(mUrl, new BaseDataAsynCallback () {
			@Override
			public void onDataLoad(String json) {
				if(mContext == null){
					answered.countDown();
					return;
				}
				if(json == null || json.length() == 0){
					returnValue[0] = false;
					answered.countDown();
	 				return;
				}
				returnValue[0] = true;
				answered.countDown();
			}
			 
			@Override
			public void onError(String errorClue) {
				super.onError(errorClue);
				answered.countDown();
			}
		}); 
        // Read once the load has answered: true only if onDataLoad ran with non-empty JSON;
        // onError or a null context leaves it false.
        try { answered.await(); } catch (InterruptedException e) { }
        return returnValue[0];
	}
	
	@Override
	protected void onPostExecute(Boolean isArrived) {		
		super.onPostExecute(isArrived);
		
		Intent intent = null;
		// The result picks the action: for example, empty JSON gives false and sends the failed
		// action.
		if(isArrived){
			intent = new Intent(ACTION_DOWNLOAD_MAIN_LAYOUT_COMPLETE);
		}else{
			intent = new Intent(ACTION_DOWNLOAD_MAIN_LAYOUT_FAILED);
		}
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		
		MainActivityController.show(mContext); 		
	}
}
