/*
 * Keeps the most recent transactions in a Vector capped at 20 entries, oldest first.
 */
package com.talrotia.storage.struct.fieldstruct;

import java.util.Vector;

/**
 * <p>Description: transaction queue keeping the latest 20 transactions.
 */
public class TransQueueStruct implements FieldStruct {
	Vector<TransStruct> transQueue;
	private Integer limitedNo;
	
	public TransQueueStruct(){
		limitedNo = 20;
		transQueue=new Vector<TransStruct>();
	}
	
	public void add(TransStruct trans){
		int size = transQueue.size();
		// When the queue is full, the oldest entry at index 0 is removed before the new one is
		// appended, so the size never goes above 20.
		if(size<20)
			transQueue.add(trans);
		else{
			transQueue.remove(0);
			transQueue.add(trans);
		}
	}
	
	public TransStruct getLastQueueItem(){
		int size = transQueue.size();
		// Returns null for an empty queue instead of letting lastElement throw.
		return size<=0?null:transQueue.lastElement();
	}
	
	public Vector<TransStruct> getTransQueueStruct(){
		return transQueue;
	}
	
	public void setLimitedNo(Integer limitedNo) {
		this.limitedNo = limitedNo;
	}
	
	public int size(){
		return transQueue.size();
	}
}
