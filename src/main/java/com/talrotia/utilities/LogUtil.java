package com.talrotia.utilities;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log; isDebug switches the output off (callers log URLs and replies).
 */
public class LogUtil {
	/**
	 * This flag is public and mutable. Setting it to false silences every method in this class.
	 */
	public static boolean isDebug = true;

	public static void d(String tag, String msg) {
		// String.valueOf logs a null msg as the text "null".
		if (isDebug) Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (isDebug) Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (isDebug) Log.i(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		if (isDebug) Log.v(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		if (isDebug) Log.w(tag, String.valueOf(msg));
	}
}
