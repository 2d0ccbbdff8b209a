/*
 * Holds six percentages as boxed Doubles: ask and bid each have an overall share plus AM and PM
 * shares. Nothing here computes them or checks that they add up.
 */
package com.talrotia.storage.struct.fieldstruct;

/**
 * <p>Description: Buy Sell Bar attribute.
 */
public class BuySellBarStruct implements FieldStruct{
	/**
	 * Every field starts null and stays null until its setter runs, so callers must check before
	 * unboxing.
	 */
	private Double askAMPer;
	private Double askPMPer;
	private Double askPer;
	private Double bidAMPer;
	private Double bidPMPer;
	private Double bidPer;
	public Double getAskAMPer() {
		return askAMPer;
	}
	public Double getAskPer() {
		return askPer;
	}
	public Double getAskPMPer() {
		return askPMPer;
	}
	public Double getBidAMPer() {
		return bidAMPer;
	}
	public Double getBidPer() {
		return bidPer;
	}
	public Double getBidPMPer() {
		return bidPMPer;
	}
	public void setAskAMPer(Double askAMPer) {
		this.askAMPer = askAMPer;
	}
	public void setAskPer(Double askPer) {
		this.askPer = askPer;
	}
	public void setAskPMPer(Double askPMPer) {
		this.askPMPer = askPMPer;
	}
	public void setBidAMPer(Double bidAMPer) {
		this.bidAMPer = bidAMPer;
	}
	public void setBidPer(Double bidPer) {
		this.bidPer = bidPer;
	}
	public void setBidPMPer(Double bidPMPer) {
		this.bidPMPer = bidPMPer;
	}
	
}
