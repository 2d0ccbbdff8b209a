/*
 * Starts the client by hand: it links a ProcessorController and the TCPConnectController singleton
 * in both directions, fills the dispatch map, connects, and sends one "2"-type quote add.
 */
package com.talrotia.network.tcp;

import com.talrotia.processor.ProcessorController;

import java.util.ArrayList;
import java.util.List;

public class Test {

	public static void main(String[] args) {
		System.out.println("haha");
		ProcessorController processorController = new ProcessorController();
		TCPConnectController tcpConnectController = TCPConnectController.getInstance();
		tcpConnectController.setProcessController(processorController);
		processorController.setTCPConnectController(tcpConnectController);
		// initMap passes the connection controller to the heartbeat processor, so it must follow
		// setTCPConnectController.
		processorController.initMap();
		tcpConnectController.connect();
		
		List<String> codes = new ArrayList<String>();
		codes.add("1");

		List<String> fieldIDs = new ArrayList<String>();
		fieldIDs.add("34");
		fieldIDs.add("2");
		
		// Requests fields 34 and 2 for code "1"; type "2" also records their counts in
		// codeFieldMap.
		tcpConnectController.getTCPSender().sendAddQuoteCommand("1", codes, fieldIDs, "2");
	}

}
