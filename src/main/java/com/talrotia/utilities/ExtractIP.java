/*
 * Sends a trade request to one of several hosts and retries on the others when a host fails. The
 * chosen host is recorded in ConnectionTool, and the class also supplies a hostname verifier and a
 * default TLS socket factory built on the platform defaults.
 */
package com.talrotia.utilities;

import com.talrotia.global.ConnectionTool;
import com.telvezo.util.TradeApi;

import java.security.SecureRandom;
import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class ExtractIP {
	private static final String RTN_CONNECTION_ERROR = "RTN00001";

	private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	public static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			// Delegates to the verifier that was the platform default when this class was loaded.
			return PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session);
		}
	};

	public static ArrayList<String> getAllIP(String url) {
		String[] urlParts = url.split("/");
		ArrayList<String> ips = new ArrayList<String>();
		ips.add(urlParts[2]);
		return ips;
	}

	public static String getTradeRequestData(ArrayList<String> ips, String originalUrl, String postParams) {
		String result = RTN_CONNECTION_ERROR;
		String[] urlParts = originalUrl.split("/");
		int i = 0;
		if (ConnectionTool.ipListOriginalSize > 0) {
			// When ConnectionTool keeps an original list size, that count bounds the random pick
			// instead of the list size. The count is decreased on each failure.
			i = (int) (Math.random() * ConnectionTool.ipListOriginalSize);
		} else {
			i = (int) (Math.random() * ips.size());
		}
		if (ips.size() > 0) {
			String ip = ips.get(i);
			String url = urlParts[0] + "//" + ip + "/";
			for (int j = 3; j < urlParts.length; j++) {
				if (j == urlParts.length - 1) {
					url += urlParts[j];
				} else {
					url += urlParts[j] + "/";
				}
			}
			if (ips.size() > 0) {
				ConnectionTool.currentIP = ip;
				ConnectionTool.resetTradeAndLoginUrl(ip);
			} else {
				LogUtil.d("devlog", "get y[2] = " + urlParts[2]);
				ConnectionTool.currentIP = urlParts[2];
			}
			Long tempTime = System.currentTimeMillis();

			result = TradeApi.sendRequest(url, postParams);
			Long diffTime = System.currentTimeMillis() - tempTime;
			LogUtil.d("current_done_before", "real check versio time = " + diffTime);
			// Each failure removes one host from the list. Recursion therefore ends either with a
			// success or with an empty list, which returns RTN00001.
			if (result.equals(RTN_CONNECTION_ERROR)) {
				ips.remove(i);
				if (ConnectionTool.ipListOriginalSize > 0) {
					ConnectionTool.ipListOriginalSize--;
				}
				result = getTradeRequestData(ips, originalUrl, postParams);
			} else {
				ConnectionTool.currentIP = ip;
				ConnectionTool.resetTradeAndLoginUrl(ip);
			}
		}
		return result;
	}

	public static void trustAllHosts() {
		// Installs an SSL context that uses the platform's default certificate validation
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
