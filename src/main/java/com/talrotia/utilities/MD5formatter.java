package com.talrotia.utilities;

import java.security.MessageDigest;

/**
 * MD5 digest of a string (UTF-8), as lower-case hex; sent as Digest/token parameter.
 */
public class MD5formatter {
	public static String getMD5Str(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] b = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			// Masking with 0xff keeps negative bytes positive, and %02x pads to two digits, so the
			// 16 digest bytes give 32 characters.
			for (int i = 0; i < b.length; i++) {
				sb.append(String.format("%02x", b[i] & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any failure, including a null input, gives an empty string instead of an exception.
			return "";
		}
	}
}
