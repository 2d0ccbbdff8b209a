/*
 * Routes incoming frames to processors by the request id in the header's second field, using a map
 * filled by initMap. setTCPConnectController must come before initMap, since initMap passes the
 * controller to the heartbeat processor. processNetError is static and reports network errors
 * through a MainActivity handler.
 */
package com.talrotia.processor;

import android.app.Activity;

import com.talrotia.android.MainActivity;
import com.talrotia.network.tcp.TCPConnectController;
import com.talrotia.processor.heartbeatprocessor.HeartBeatProcessor;
import com.talrotia.processor.loginprocessor.LoginProcessor;
import com.talrotia.processor.quoteprocessor.QuoteProcessor;
import com.talrotia.processor.reconnectprocessor.ReconnectProcessor;
import com.talrotia.processor.sortprocessor.SortProcessor;
import com.talrotia.utilities.BrokerNameSender;
import com.talrotia.utilities.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class ProcessorController { 
	String reqID;
	Processor processor;
	TCPConnectController tcpConnectController;
	Map<String,Processor> reqProcessorMap;

	HeartBeatProcessor hbProcessor = HeartBeatProcessor.getInstance();
	QuoteProcessor quotProcessor = new QuoteProcessor();
	SortProcessor sortProcessor = new SortProcessor();
	LoginProcessor loginProcessor = new LoginProcessor();
	ReconnectProcessor reconnectProcessor = new ReconnectProcessor();
	
	public HeartBeatProcessor getHeartBeatProcessor(){
		return hbProcessor;
	}
	/**
	 * Ids 2 to 6, 14 and 15 all share one SortProcessor instance.
	 */
	public void initMap(){
		reqProcessorMap = new HashMap<String,Processor>();
		reqProcessorMap.put("0", hbProcessor);
		hbProcessor.setTCPConnectController(tcpConnectController);
		
		reqProcessorMap.put("1", quotProcessor);
		reqProcessorMap.put("2", sortProcessor);
		reqProcessorMap.put("3", sortProcessor);
		reqProcessorMap.put("4", sortProcessor);
		reqProcessorMap.put("5", sortProcessor);
		reqProcessorMap.put("6", sortProcessor);		
		
		reqProcessorMap.put("14", sortProcessor);	
		reqProcessorMap.put("15", sortProcessor);	
		reqProcessorMap.put("8", loginProcessor);		
		reqProcessorMap.put("10", reconnectProcessor);	
		
	}
	/**
	 * An unmapped id, or a call before initMap, leaves the processor null; the resulting
	 * NullPointerException is caught and printed.
	 */
	public void processData(Vector struct){
		readHeader(struct);

		processor = reqProcessorMap.get(reqID);
		
		try{			
			processor.process(struct);
		}catch(NullPointerException npex){
			npex.printStackTrace();
		}
	}
	
	public Processor getProcessor(){
		return processor;
	}
	public void setProcessor(Processor p){
		processor = p;
	}
	
	/**
	 * Unlike Processor.readHeader, this splits the raw header without blanking its last character
	 * and reads only the request id.
	 */
	public void readHeader(Vector struct){
		if(struct == null || struct.size() == 0){
			return;
		}
		String header = (String)struct.get(0);
		String[] headers = header.split(",");
		String reqIDString = headers[1];
		// an id containing '|' keeps the previous reqID
		if(!reqIDString.contains("|")){
			reqID = reqIDString;
		}
	}
	/**
	 * Also passes the connection to the login and reconnect processors and hands the quote
	 * processor its broker name sender.
	 */
	public void setTCPConnectController(TCPConnectController tcpConnectController) {
		this.tcpConnectController = tcpConnectController;
		loginProcessor.setTCPConnectController(tcpConnectController);
		reconnectProcessor.setTCPConnectController(tcpConnectController);
		quotProcessor.setBrokerNameSender(tcpConnectController.getBns());
	}
	public void setBrokerNameSender(BrokerNameSender bns){
		quotProcessor.setBrokerNameSender(bns);
	}
	
	public static  final int NETWORT_ERROR = 1;
	public static Activity parentActivity = null;
	public static Activity activity = null;
	
	/**
	 * Logs the source, then, when parentActivity is a MainActivity, casts activity and sends what
	 * to its handler; any exception from this is printed.
	 */
	public static void processNetError(final int what,final String netErrorFrom){
		
			LogUtil.e("Tomas", "netErrorFrom="+netErrorFrom);
			try{
				
				if(parentActivity instanceof MainActivity){
					MainActivity mainActivity = (MainActivity)activity;
					mainActivity.mHandler.sendEmptyMessage(what);
				}
			}catch(Exception ne){
				ne.printStackTrace();
			}
			
	}
}
