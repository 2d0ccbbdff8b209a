// Stand-in for the Google Cloud Messaging client library class com.google.android.gcm.GCMRegistrar (the library and
// the GCM service can't be had). Registration makes a registration id on the device and hands it to the app's own
// GCMBaseIntentService subclass (declared in the manifest) with the GCM REGISTRATION intent, as GCM would.
package com.talrotia.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import java.security.MessageDigest;

public final class GCMRegistrar {
	static final String PREFS = "com.google.android.gcm";
	static final String KEY_REG_ID = "regId";
	static final String KEY_ON_SERVER = "onServer";
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_ERROR = "error";

	private GCMRegistrar() {
	}

	/** GCM needs Android 2.2 (API 8) or later */
	public static void checkDevice(Context context) {
		// This stub checks only the API level, while the library also requires the Google Services
		// Framework package to be installed.
		if (android.os.Build.VERSION.SDK_INT < 8)
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + android.os.Build.VERSION.SDK_INT + ")");
	}

	/** the manifest must declare a service that extends GCMBaseIntentService */
	public static void checkManifest(Context context) {
		if (intentService(context) == null)
			throw new IllegalStateException("No service extending GCMBaseIntentService declared in the manifest of " + context.getPackageName());
	}

	/** registers the device for the senders: the app's GCM service receives the registration id */
	public static void register(Context context, String... senderIds) {
		if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
			deliver(context, new Intent(ACTION_REGISTRATION).putExtra(EXTRA_ERROR, "INVALID_SENDER"));
			return;
		}
		// This stub hands back a stored id unchanged, while the library always asks the GCM
		// service, which may return a new one.
		String id = getRegistrationId(context);
		if (id.isEmpty()) id = makeId(context, senderIds);
		deliver(context, new Intent(ACTION_REGISTRATION).putExtra(EXTRA_REGISTRATION_ID, id));
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString(KEY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String id) {
		prefs(context).edit().putString(KEY_REG_ID, id).commit();
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(KEY_ON_SERVER, flag).commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean(KEY_ON_SERVER, false);
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** a registration id for this app, device and senders (stable while the app stays installed) */
	static String makeId(Context context, String[] senderIds) {
		try {
			String dev = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			StringBuilder s = new StringBuilder(context.getPackageName()).append('|').append(dev);
			for (String x : senderIds) s.append('|').append(x);
			StringBuilder b = new StringBuilder("APA91b");
			for (byte x : MessageDigest.getInstance("SHA-256").digest(s.toString().getBytes("UTF-8"))) b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) {
			return "APA91b" + Long.toHexString(System.nanoTime());
		}
	}

	static String intentService(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
			if (pi.services != null)
				for (ServiceInfo s : pi.services)
					try {
						if (GCMBaseIntentService.class.isAssignableFrom(Class.forName(s.name))) return s.name;
					} catch (ClassNotFoundException e) {
						// not a class of this build
					}
		} catch (PackageManager.NameNotFoundException e) {
			// no package info
		}
		return null;
	}

	/** starts the app's GCM service with the intent, as the GCM broadcast receiver does */
	static void deliver(Context context, Intent intent) {
		String cls = intentService(context);
		if (cls == null) throw new IllegalStateException("No GCMBaseIntentService in the manifest");
		intent.setClassName(context.getPackageName(), cls);
		context.startService(intent);
	}
}
