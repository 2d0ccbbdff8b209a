/*
 * Holds ask and bid percentages as boxed Doubles that stay null until set; no relation between
 * them is enforced here.
 */
package com.talrotia.storage.struct.fieldstruct;

/**
 * <p>Description: Bid Ask Bar attribute.
 */
public class BidAskBarStruct implements FieldStruct{
	private Double askPer;
	private Double bidPer;
	
	public Double getAskPer() {
		return askPer;
	}
	public Double getBidPer() {
		return bidPer;
	}
	public void setAskPer(Double askPer) {
		this.askPer = askPer;
	}
	public void setBidPer(Double bidPer) {
		this.bidPer = bidPer;
	}
}
