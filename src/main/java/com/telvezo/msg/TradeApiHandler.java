/*
 * Callback that receives one trade API response object for handling.
 */
package com.telvezo.msg;

public interface TradeApiHandler {
	public void handleTradeResponse (APIMsgResponse r);
}
