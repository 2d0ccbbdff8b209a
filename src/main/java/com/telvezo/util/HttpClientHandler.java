/*
 * Opens a GET or POST connection with 30 s connect and 60 s read timeouts and returns the response
 * body stream, which the caller must read and close. For https URLs the host check depends on
 * ConnectionTool.supportSelfSign. When set, TradeApi.trustAllHosts runs first and
 * TradeApi.DO_NOT_VERIFY is the hostname verifier; otherwise the strict verifier of Apache's
 * SSLSocketFactory is used.
 */
package com.telvezo.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.ssl.SSLSocketFactory;

import com.talrotia.global.ConnectionTool;

/**
 * Opens a URL and hands back the reply's stream; HTTPS is handled as TradeApi does.
 */
public class HttpClientHandler {
	public static final int GET = 1;
	public static final int POST = 2;
	private static final int CONN_TIMEOUT = 30 * 1000;
	private static final int READ_TIMEOUT = 60 * 1000;

	public HttpClientHandler() {
	}

	public InputStream makeInputStreamServiceCall(String url, int method) throws IOException {
		URL u = new URL(url);
		HttpURLConnection conn;
		// Upper-casing makes the scheme test case-insensitive.
		if (u.getProtocol().toUpperCase().equals("HTTPS")) {
			if (ConnectionTool.supportSelfSign)
				TradeApi.trustAllHosts();
			HttpsURLConnection https = (HttpsURLConnection) u.openConnection();
			if (ConnectionTool.supportSelfSign)
				https.setHostnameVerifier(TradeApi.DO_NOT_VERIFY);
			else
				https.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
			conn = https;
		} else {
			conn = (HttpURLConnection) u.openConnection();
		}
		conn.setConnectTimeout(CONN_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setDoInput(true);
		// Any method value other than POST, including unknown ones, sends GET. Nothing is written
		// to the request body in either case.
		conn.setRequestMethod(method == POST ? "POST" : "GET");
		conn.connect();
		// HttpURLConnection throws an IOException here for error status codes of 400 and above,
		// instead of returning the error body.
		return conn.getInputStream();
	}
}
