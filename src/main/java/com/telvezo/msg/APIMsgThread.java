/*
 * Sends queued API requests to the server one at a time on a background thread and hands replies
 * back to the screen that asked. addQueue numbers each request, stores it in a shared map under
 * that number and appends the number to a FIFO list; removeQueue can cancel it before it is taken.
 * The run loop takes the oldest entry, sends it through TradeApi and, when a reply is wanted,
 * passes an APIMsgResponse to the requesting activity. With nothing queued, it sleeps until woken
 * or timed out.
 */
package com.telvezo.msg;

import com.telvezo.Activity.BidAskTicket;
import com.telvezo.Activity.BidAskTicketForQuote;
import com.telvezo.Activity.ClientPortfolioActivity;
import com.telvezo.Activity.OrderDetailsActivity;
import com.telvezo.Activity.TradeHistActivity;
import com.telvezo.Activity.TradeStatusActivity;
import com.telvezo.util.TradeApi;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.NoSuchElementException;

public class APIMsgThread extends Thread{
	private static final String TAG = "APIMsgThread";
	
	/**
	 * Milliseconds per idle wait, so a request added without a notify is still picked up within
	 * five seconds.
	 */
	private static final int WAIT_TIME = 5000;
	
	//Request queue List
	private static List<String> reqNolist=new ArrayList<String>();
	
	//Max Req No
	private static int maxReqNo = 0;

	//Request Queue
	private static Hashtable<String, APIMsgRequest> receiveQueue;
	
	//Thread is running?
	public boolean isRunning = false;
		
	//Current request and its response
	private APIMsgRequest request = null;
	private String responseMsg = null;
	
	/**
	 * Replaces the shared map and restarts numbering at 1; the static list is not reset.
	 */
	public APIMsgThread(){
		isRunning = true;
		receiveQueue = new Hashtable<String, APIMsgRequest>();
		maxReqNo = 0;
	}
	
  
	/**
	 * A change to isRunning during waitAlert takes effect only after the wait times out or
	 * notifyAPIMsgThread is called.
	 */
	public void run() {	
		while (isRunning) {
			if(!reqNolist.isEmpty()){
				request = null;
				try {
					// Uses the same class monitor as the static synchronized addQueue and
					// removeQueue, so the key and its entry leave together. The isEmpty check
					// above is unlocked, so a concurrent removeQueue can empty the list first;
					// that case is caught below.
					synchronized (APIMsgThread.class) {
						request = receiveQueue.remove(reqNolist.remove(0));
					}
				} catch (NoSuchElementException e) { 
				} catch (IndexOutOfBoundsException e) { }
				
				// request is reset before each removal, so a failed removal leaves it null and
				// nothing is sent.
				if(request != null) {
					//Send API to server and get message
					responseMsg = TradeApi.sendRequest(request.getUrlPath(), request.getReqMsg());

					//Return msg
					if(request.isRequiredReturn() && request.getReqActivity() !=null) {
						APIMsgResponse response = new APIMsgResponse();
						response.setReqNo(request.getReqNo());
						response.setReturnMsg(responseMsg);
						
						// Each branch enqueues on that class's static queue before posting a
						// message, so the handler finds the response; an activity of any other
						// type gets none.
						if(request.getReqActivity() instanceof BidAskTicket) {
							BidAskTicket act = ((BidAskTicket)request.getReqActivity());
							BidAskTicket.apiMsgQueue.enqueue(response);
							act.apiMsgHandler.sendMessage(act.apiMsgHandler.obtainMessage());
						} else if(request.getReqActivity() instanceof BidAskTicketForQuote) {
							BidAskTicketForQuote act = ((BidAskTicketForQuote)request.getReqActivity());
							BidAskTicketForQuote.apiMsgQueue.enqueue(response);
							act.apiMsgHandler.sendMessage(act.apiMsgHandler.obtainMessage());
						} else if(request.getReqActivity() instanceof TradeStatusActivity) {
							TradeStatusActivity act = ((TradeStatusActivity)request.getReqActivity());
							TradeStatusActivity.apiMsgQueue.enqueue(response);
							act.apiMsgHandler.sendMessage(act.apiMsgHandler.obtainMessage());
						} else if(request.getReqActivity() instanceof ClientPortfolioActivity) {
							ClientPortfolioActivity act = ((ClientPortfolioActivity)request.getReqActivity());
							ClientPortfolioActivity.apiMsgQueue.enqueue(response);
							act.apiMsgHandler.sendMessage(act.apiMsgHandler.obtainMessage());
						} else if(request.getReqActivity() instanceof TradeHistActivity) {
							TradeHistActivity act = ((TradeHistActivity)request.getReqActivity());							
							TradeHistActivity.apiMsgQueue.enqueue(response);
							act.apiMsgHandler.sendMessage(act.apiMsgHandler.obtainMessage());
						} else if(request.getReqActivity() instanceof OrderDetailsActivity) {
							OrderDetailsActivity act = ((OrderDetailsActivity)request.getReqActivity());							
							OrderDetailsActivity.apiMsgQueue.enqueue(response);
							act.apiMsgHandler.sendMessage(act.apiMsgHandler.obtainMessage());
						}
					}
				}
			} else {
				waitAlert();
			}
		}
		receiveQueue.clear();
	}
	
		
	/**
	 * Returns alike on timeout, notify or interrupt, after which run checks the list again.
	 */
	private synchronized void waitAlert() {
		try {
			wait(WAIT_TIME);
		} catch (InterruptedException e) {
			 
		}
	}
	
	public synchronized void notifyAPIMsgThread() {
		notify();
	}
	
	public static synchronized int addQueue(APIMsgRequest request) {
		// Example: with maxReqNo at Integer.MAX_VALUE - 1, this request gets MAX_VALUE, the
		// counter resets to 0, and the next gets 1.
		int reqNo = maxReqNo + 1;
		maxReqNo = reqNo;
		
		//Wrap the counter; the current request still gets reqNo
		if(maxReqNo == Integer.MAX_VALUE)
			maxReqNo = 0;
		
		request.setReqNo(reqNo);
		reqNolist.add(String.valueOf(reqNo));
		receiveQueue.put(String.valueOf(reqNo), request);
		
		return reqNo;
	}
	
	/**
	 * Numbers below 1 are ignored, since addQueue never issues them.
	 */
	public static synchronized void removeQueue(int reqNo) {
		if(reqNo > 0) {
			if(reqNolist.contains(String.valueOf(reqNo))) {
				try {
					reqNolist.remove(String.valueOf(reqNo));
					receiveQueue.remove(String.valueOf(reqNo));
				} catch (UnsupportedOperationException e) { }
			}
		}
	}
}
