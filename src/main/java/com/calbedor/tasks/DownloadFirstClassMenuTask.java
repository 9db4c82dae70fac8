/*
 * Downloads the first-class menu JSON from a URL held in a string resource, builds a
 * FirstClassMenu from it and hands it to the subclass through onReceived. A nested
 * BroadcastReceiver base class carries such results between components: its static senders put the
 * menu or a Throwable into a broadcast, and its final onReceive routes by action to the abstract
 * success or error callback.
 */
package com.calbedor.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.calbedor.app.DebugData;
import com.calbedor.constants.FirstClassMenuLayout;
import com.calbedor.mobile.R;
import com.calbedor.types.Channel;
import com.calbedor.types.FirstClassMenu;
import com.calbedor.wcm.LoadWCMJsonTask;

import org.json.JSONObject;

public abstract class DownloadFirstClassMenuTask extends LoadWCMJsonTask {
	
	public static abstract class OnFirstClassMenuReceivedListener extends BroadcastReceiver {
		
		public abstract void onReceive(Context context, FirstClassMenu menu);
		public abstract void onError(Context context, Throwable t);
		
		public final static String ACTION_ON_FIRST_CLASS_MENU_RECEIVED = "on_first_class_menu_received";
		public final static String ACTION_ON_FIRST_CLASS_MENU_FAILED = "on_first_class_menu_failed";
		
		public final static String EXTRA_RECEIVED_DATA = "received_data";
		public final static String EXTRA_THROWABLE = "throwable";
		
		/**
		 * Declared final so subclasses handle only the typed callbacks; an intent with any other
		 * action is ignored.
		 */
		@Override
		public final void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(ACTION_ON_FIRST_CLASS_MENU_RECEIVED)){
				// The menu travels as a serializable extra, so FirstClassMenu must be Serializable
				// for this cast to succeed.
				FirstClassMenu received = (FirstClassMenu) intent.getSerializableExtra(EXTRA_RECEIVED_DATA);
				this.onReceive(context, received);
			} else if(intent.getAction().equals(ACTION_ON_FIRST_CLASS_MENU_FAILED)){
				Throwable t = (Throwable) intent.getSerializableExtra(EXTRA_THROWABLE);
				this.onError(context, t);
			}
		}
		
		public void register(Context context) {
			// The filter holds both actions. The caller must later unregister with the same context.
			IntentFilter filter = new IntentFilter(ACTION_ON_FIRST_CLASS_MENU_RECEIVED);
			filter.addAction(ACTION_ON_FIRST_CLASS_MENU_FAILED);
			context.registerReceiver(this, filter);
		}
		
		public static void sendSuccessBroadcast(Context context,
				FirstClassMenu menu) {
			Intent intent = new Intent(ACTION_ON_FIRST_CLASS_MENU_RECEIVED);
			intent.putExtra(EXTRA_RECEIVED_DATA,
					menu);
			context.sendBroadcast(intent);
		}

		public static void sendFailedBroadcast(Context context, Throwable t) {
			Intent intent = new Intent(ACTION_ON_FIRST_CLASS_MENU_FAILED);
			intent.putExtra(EXTRA_THROWABLE, t);
			context.sendBroadcast(intent);
		}
		
	}

	public DownloadFirstClassMenuTask(Context context) {
		super(context);
	}

	@Override
	public void onDataReceived(String data, boolean fromCache) throws Exception {
		// A malformed body makes the JSONObject constructor throw, which propagates out of this
		// method and skips onReceived; cached and fresh data are treated alike.
		FirstClassMenu menu = new FirstClassMenu(new JSONObject(data));
		
		onReceived(menu);
	}

	public abstract void onReceived(FirstClassMenu menu);
	
	@Override
	public void onError(Throwable t) {
	}
	
	public void start(){
		// The URL is read from resources each time start is called.
		start(this.getContext().getString(R.string.first_class_menu_url));
	}

}
