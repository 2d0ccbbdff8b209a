/*
 * Holds one spread number with bid and ask broker arrays, stored and returned as the same arrays;
 * BrokerMap sets either side to null to clear it.
 */
package com.talrotia.storage.struct.fieldstruct;

public class BrokerStruct {
	
	private Integer spreadNo;
	private String[] bidBrokers;
	private String[] askBrokers;
	
	public Integer getSpreadNo() {
		return spreadNo;
	}
	public void setSpreadNo(Integer spreadNo) {
		this.spreadNo = spreadNo;
	}
	public String[] getBidBrokers() {
		return bidBrokers;
	}
	public void setBidBrokers(String[] bidBrokers) {
		this.bidBrokers = bidBrokers;
	}
	public String[] getAskBrokers() {
		return askBrokers;
	}
	public void setAskBrokers(String[] askBrokers) {
		this.askBrokers = askBrokers;
	}
	
}
