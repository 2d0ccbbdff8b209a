/*
 * Holds a previous close, a rate and a limit price as boxed Doubles that stay null until set;
 * nothing here derives the limit price from the other two.
 */
package com.talrotia.storage.struct.fieldstruct;

/**
 * <p>Description: Limit Up/Down attribute.
 */
public class LimitUDStruct {
	private Double preClose;
	private Double rate;
	private Double limPrice;
	
	public Double getPreClose() {
		return preClose;
	}
	public void setPreClose(Double preClose) {
		this.preClose = preClose;
	}
	public Double getRate() {
		return rate;
	}
	public void setRate(Double rate) {
		this.rate = rate;
	}
	public Double getLimPrice() {
		return limPrice;
	}
	public void setLimPrice(Double limPrice) {
		this.limPrice = limPrice;
	}
}
