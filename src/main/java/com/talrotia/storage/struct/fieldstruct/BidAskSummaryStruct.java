/*
 * Holds one spread level of bid and ask data. Price, volume and number are kept as strings, so
 * values such as "1.5K" pass through unchanged until OrderRatioStruct parses the volumes.
 */
package com.talrotia.storage.struct.fieldstruct;

/**
 * <p>Description: Bid Ask Summary attribute.
 */
public class BidAskSummaryStruct {
	private String bidPrice;
	private String bidVolume;
	private String bidNumber;
	private String askPrice;
	private String askVolume;
	private String askNumber;
	private Integer spreadNo;
	
	public Integer getSpreadNo() {
		return spreadNo;
	}
	public void setSpreadNo(Integer spreadNo) {
		this.spreadNo = spreadNo;
	}
	public String getAskVolume() {
		return askVolume;
	}
	public void setAskVolume(String askVolume) {
		this.askVolume = askVolume;
	}
	public String getAskNumber() {
		return askNumber;
	}
	public void setAskNumber(String askNumber) {
		this.askNumber = askNumber;
	}
	public String getBidVolume() {
		return bidVolume;
	}
	public void setBidVolume(String bidVolume) {
		this.bidVolume = bidVolume;
	}
	public String getBidNumber() {
		return bidNumber;
	}
	public void setBidNumber(String bidNumber) {
		this.bidNumber = bidNumber;
	}
	public String getAskPrice() {
		return askPrice;
	}
	public void setAskPrice(String askPrice) {
		this.askPrice = askPrice;
	}
	public String getBidPrice() {
		return bidPrice;
	}
	public void setBidPrice(String bidPrice) {
		this.bidPrice = bidPrice;
	}
	@Override
	public String toString() {
		// The fields are tab-separated in the order spread number, ask volume, ask number, bid
		// volume, bid number, bid price, ask price, so both prices come last. Unset fields print
		// as "null".
		return "\t"+spreadNo+"\t"+askVolume+"\t "+askNumber+"\t "+bidVolume+"\t"+bidNumber+"\t"+bidPrice+"\t"+askPrice;
	}
}
