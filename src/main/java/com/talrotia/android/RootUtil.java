package com.talrotia.android;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the device looks rooted: a test-keys build or an su binary in a usual place.
 */
public class RootUtil {
	private static final String[] SU_PATHS = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su",
			"/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
			"/system/bin/failsafe/su", "/data/local/su" };

	public static boolean isDeviceRooted() {
		String buildTags = Build.TAGS;
		// Build.TAGS may be null. A "test-keys" tag means the build was signed with test keys
		// rather than release keys.
		if (buildTags != null && buildTags.contains("test-keys")) {
			return true;
		}
		// One existing path is enough, so the loop stops at the first hit.
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
