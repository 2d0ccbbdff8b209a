package com.telvezo.msg;

import java.util.ArrayList;
import java.util.List;

/**
 * First-in first-out queue; every method is synchronized so threads may share it.
 */
public class APIMsgQueue {
	
	List<APIMsgResponse> m_list = new ArrayList<APIMsgResponse>();
	
	public APIMsgQueue() {
		
	}
	
	//consumer method, it returns NULL if no element in the queue
	public synchronized APIMsgResponse dequeue() {
		if (!m_list.isEmpty()) {
			return m_list.remove(0);
		}
		return null;
	}
	
	//Producer Method
	public synchronized void enqueue(APIMsgResponse item) {
		m_list.add(item);
	}
	

	public synchronized int size() {
		return m_list.size();
	}
	
	
	
}
