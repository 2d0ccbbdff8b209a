package com.talrotia.global;

import com.telvezo.util.TradeApi;

import javax.net.ssl.HostnameVerifier;

/**
 * The self-signed-certificate helpers and the plain GET; the bodies live in TradeApi.
 */
public class HttpIgnoreSSL {
	public final static HostnameVerifier DO_NOT_VERIFY = TradeApi.DO_NOT_VERIFY;

	public static void trustAllHosts() {
		TradeApi.trustAllHosts();
	}

	/** GET of url: the body with lines joined by "|", or "posterror". */
	public static StringBuffer getDataGet(String url) {
		// A failed request comes back as the text "posterror", so callers compare the content
		// before parsing it.
		return TradeApi.sendRequest(url);
	}
}
