/*
 * Holds one trade as its caller sets it: price and volume are boxed numbers, while time,
 * transaction number, type and bid/ask flag stay strings whose formats are not checked. Each field
 * is null until its setter runs, so readers must check price and volume for null before unboxing
 * them.
 */
package com.talrotia.storage.struct.fieldstruct;

import com.talrotia.storage.struct.fieldstruct.FieldStruct;

/**
 * One trade tick: time, price, volume, transaction number and type, bid/ask flag.
 */
public class TransStruct implements FieldStruct {
	String bidAskFlag;
	Double price;
	String time;
	String transNo;
	String transType;
	Long volume;

	public String getBidAskFlag() {
		return bidAskFlag;
	}

	public void setBidAskFlag(String bidAskFlag) {
		this.bidAskFlag = bidAskFlag;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTransNo() {
		return transNo;
	}

	public void setTransNo(String transNo) {
		this.transNo = transNo;
	}

	public String getTransType() {
		return transType;
	}

	public void setTransType(String transType) {
		this.transType = transType;
	}

	public Long getVolume() {
		return volume;
	}

	public void setVolume(Long volume) {
		this.volume = volume;
	}
}
