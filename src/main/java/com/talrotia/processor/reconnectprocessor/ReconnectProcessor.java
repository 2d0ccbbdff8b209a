/*
 * Logs the daily reconnect when the reply's status starts with RECONNECT_END; any other value is
 * ignored.
 */
package com.talrotia.processor.reconnectprocessor;

import com.talrotia.network.tcp.TCPConnectController;
import com.talrotia.processor.Processor;

import java.util.Vector;

public class ReconnectProcessor extends Processor {
	TCPConnectController tcpConnectController;

	@Override
	public void process(Vector<String> struct) {
		readHeader(struct);
		// Only the first character is compared; an empty field 1 makes substring throw.
		if (struct.get(1).substring(0, 1).equals(RECONNECT_END)) {
			System.err.println("EveryDay Reconnect...");
		}
	}

	public void setTCPConnectController(
			TCPConnectController tcpConnectController) {
		this.tcpConnectController = tcpConnectController;
	}
}
