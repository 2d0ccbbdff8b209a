/*
 * Holds the one shared pair of ProcessorController and TCPConnectController and wires each to the
 * other. initController must run before initConnection, which returns false until both exist.
 * destory closes the connection and clears both references so initController can rebuild them,
 * while destory1 only closes the connection.
 */
package com.talrotia.global;

import com.talrotia.network.tcp.TCPConnectController;
import com.talrotia.processor.ProcessorController;

public class TCPCommunicate {
	public static ProcessorController processorController = null;
	public static TCPConnectController tcpConnectController = null;
	
	public static void initController(){
		// Nothing is built if either controller already exists.
		if(processorController==null && tcpConnectController==null){
			processorController = new ProcessorController();
			tcpConnectController = TCPConnectController.getInstance();
			tcpConnectController.setProcessController(processorController);
			processorController.setTCPConnectController(tcpConnectController);
			
			processorController.initMap();
		}
	}
	
	public static boolean initConnection(){
		if(tcpConnectController!=null && processorController!=null) return tcpConnectController.initNorConnection();
		return false;
	}
	
	public static void destory(){
		if(tcpConnectController!=null)tcpConnectController.clearOldConnection();
		tcpConnectController = null;
		processorController = null;
	}
	
	
	public static void destory1(){
		if(tcpConnectController!=null)tcpConnectController.clearOldConnection();
	}
	
	
	public static void stopHeartbeatTimer(){
		// Requires initController to have run, and processorController to still be set after
		// destory.
		processorController.getHeartBeatProcessor().stopCounting();
	}
}
