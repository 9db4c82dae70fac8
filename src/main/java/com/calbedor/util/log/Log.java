/*
 * Sends error and warning messages to android.util.Log only while the public DEBUG switch is true;
 * String.valueOf passes a null message on as "null".
 */
package com.calbedor.util.log;

/**
 * The framework's logger: android.util.Log behind a switch.
 */
public class Log {
	public static boolean DEBUG = true;

	public static void e(String tag, String msg) {
		if (DEBUG) android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		if (DEBUG) android.util.Log.w(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg, Throwable t) {
		if (DEBUG) android.util.Log.w(tag, String.valueOf(msg), t);
	}
}
