/*
 * Encrypts strings with Triple DES under one fixed built-in key, turns the ciphertext into
 * URL-encoded text, and reverses the process. The cipher uses no padding, so text is first padded
 * with spaces to a multiple of 8 characters, and trailing spaces are stripped after decryption.
 * The cipher and key are static and shared, so the two methods that set and use them are
 * synchronized. Most failures are printed to standard error and become a null or empty result.
 */
package com.talrotia.utilities;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CryptoManager {
	/**
	 * Created once in the static block; it stays null if the algorithm or padding is not
	 * available.
	 */
	private static Cipher cipher = null;
	private static Key key = null;

	private static byte[] SYS_LOGIN_TOKEN_DES = "PLACEHOLDER_3DES_KEY_24B".getBytes();

	static {
		try {
			// With NoPadding, doFinal rejects input whose length is not a multiple of the 8-byte
			// block, which is why customPad runs before encryption.
			cipher = Cipher.getInstance("DESede/ECB/NoPadding");
		} catch (NoSuchPaddingException nspex) {
			System.err.println("No such padding method");
			System.err.println(nspex.getMessage());
		} catch (NoSuchAlgorithmException nsaex) {
			System.err.println("No such algorithm");
			System.err.println(nsaex.getMessage());
		}
	}

	private static String customPad(String originalText) {
		StringBuffer buf = new StringBuffer();
		int noOfSpace = 0;
		if (originalText != null) {
			buf.append(originalText);
			// Pads up to the next multiple of 8 characters. Length 13 gives 13 % 8 = 5, so 3
			// spaces are added to reach 16. Length 16 gets no spaces.
			if (originalText.length() % 8 != 0) {
				noOfSpace = 8 - originalText.length() % 8;
			}
			for (int i = 0; i < noOfSpace; i++) {
				buf.append(" ");
			}
			return buf.toString();
		} else {
			return null;
		}
	}

	public static synchronized byte[] getEncryptedData(String textToBeEncrypted, byte[] keyTobeUsed) {
		byte[] result = null;
		try {
			key = new SecretKeySpec(keyTobeUsed, "DESede");
			// The cipher is re-initialised on every call so each call can use its own key. Because
			// the cipher and key are shared, this method and getDecryptedByte are synchronized.
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] clearText = customPad(textToBeEncrypted).getBytes();
			result = cipher.doFinal(clearText);
		} catch (InvalidKeyException ikex) {
			System.err.println("Error in performing password encryption");
			System.err.println("Invalid key is given to Cipher.init");
			System.err.println(ikex.getMessage());
		} catch (BadPaddingException bpex) {
			bpex.printStackTrace(System.err);
		} catch (IllegalBlockSizeException ibsex) {
			ibsex.printStackTrace(System.err);
		}
		return result;
	}

	public static String encryptString(String uid) {
		String result = null;
		String token = uid;
		try {
			byte[] encrypted = getEncryptedData(token, SYS_LOGIN_TOKEN_DES);
			// ISO-8859-1 maps each byte to exactly one character and back, so decryptString can
			// recover the exact ciphertext bytes after URL decoding.
			result = URLEncoder.encode(new String(encrypted, "ISO-8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * This decrypts a string that has been encrypted using this class encrypt
	 * function
	 * 
	 * @return the decrypted string, or an empty string if decryption fails
	 */
	public static String decryptString(String token) {
		byte[] encryptedText = null;
		try {
			// A malformed percent escape or a null token reaches the generic catch, and the method
			// returns an empty string.
			encryptedText = URLDecoder.decode(token, "UTF-8").getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (Exception e2) {
			return "";
		}
		byte[] decrypted = getDecryptedByte(encryptedText, SYS_LOGIN_TOKEN_DES);
		return (decrypted == null) ? "" : new String(decrypted);
	}

	private static String removePaddings(String decryptedText) {
		if (decryptedText != null) {
			StringBuffer buf = new StringBuffer(decryptedText.length());
			int end = decryptedText.length();
			// Only trailing spaces are dropped, so spaces that ended the original text are lost as
			// well: "ab " comes back as "ab".
			while (end > 0 && decryptedText.charAt(end - 1) == ' ') {
				end--;
			}
			for (int i = 0; i < decryptedText.length(); i++) {
				char singleChar = decryptedText.charAt(i);
				if (i < end) {
					buf.append(singleChar);
				}
			}
			return buf.toString();
		} else {
			return null;
		}
	}

	public static synchronized byte[] getDecryptedByte(byte[] encryptedData, byte[] keyTobeUsed) {
		byte[] result = null;
		String decryptedStr=null;
		try {
			key = new SecretKeySpec(keyTobeUsed, "DESede");
			cipher.init(Cipher.DECRYPT_MODE, key);
			decryptedStr=removePaddings(new String(cipher.doFinal(encryptedData)));
			result = decryptedStr.getBytes();
		} catch (InvalidKeyException ikex) {
			System.err.println("Error in performing password encryption");
			System.err.println("Invalid key is given to Cipher.init");
			System.err.println(ikex.getMessage());
		} catch (BadPaddingException bpex) {
			bpex.printStackTrace(System.err);
		} catch (IllegalBlockSizeException ibsex) {
			ibsex.printStackTrace(System.err);
		}

		// This stays null when the key is rejected or the data length is not a multiple of 8
		// bytes.
		return result;
	}
}
