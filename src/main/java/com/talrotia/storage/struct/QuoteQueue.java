/*
 * Collects QuoteStruct records in arrival order in an ArrayList, alongside three boolean flags
 * that start false and change only through their setters. Nothing here reads the flags or ties
 * them to what is in the list.
 */
package com.talrotia.storage.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description: QUY code structure.
 */
public class QuoteQueue implements DataStruct{
	private boolean isSnapShot = false;
	private boolean isFromHS = false;
	private boolean isFromSto = false;
	private List<QuoteStruct> quoteList;
		
	public QuoteQueue(){
		this.quoteList = new ArrayList<QuoteStruct>();
	}
	
	public void addStruct(QuoteStruct quoteStruct){
		quoteList.add(quoteStruct);
	}
	
	/**
	 * The same list object is returned, so a caller that adds to it changes the queue directly.
	 */
	public List<QuoteStruct> getQueue(){
		return quoteList;
	}
	
	/**
	 * The index must be between 0 and size()-1, otherwise ArrayList throws
	 * IndexOutOfBoundsException.
	 */
	public QuoteStruct getStruct(int i){
		return quoteList.get(i);
	}
	
	public int size(){
		return quoteList.size();
	}
	
	public boolean isSnapShot() {
		return isSnapShot;
	}
	
	public void setSnapShot(boolean isSnapShot) {
		this.isSnapShot = isSnapShot;
	}
	
	public boolean isFromHS() {
		return isFromHS;
	}
	
	public void setFromHS(boolean isFromHS) {
		this.isFromHS = isFromHS;
	}
	
	public boolean isFromSto() {
		return isFromSto;
	}
	
	public void setFromSto(boolean isFromSto) {
		this.isFromSto = isFromSto;
	}
	
}
