/*
 * Holds one depth level of a future as raw strings: its spread number and its bid and ask price
 * and quantity. Each field stays null until set, and nothing here parses the values.
 */
package com.talrotia.storage.struct.fieldstruct;

import com.talrotia.storage.struct.fieldstruct.FieldStruct;

/**
 * One depth level of a future: spread number, bid and ask price and quantity.
 */
public class FutureDepthStruct implements FieldStruct {
	/**
	 * spreadNo stays a string, so comparing it as text puts "10" before "9"; numeric order must
	 * come from parsing it.
	 */
	String spreadNo;
	String bidPrice;
	String bidQty;
	String askPrice;
	String askQty;

	public String getSpreadNo() {
		return spreadNo;
	}

	public void setSpreadNo(String spreadNo) {
		this.spreadNo = spreadNo;
	}

	public String getBidPrice() {
		return bidPrice;
	}

	public void setBidPrice(String bidPrice) {
		this.bidPrice = bidPrice;
	}

	public String getBidQty() {
		return bidQty;
	}

	public void setBidQty(String bidQty) {
		this.bidQty = bidQty;
	}

	public String getAskPrice() {
		return askPrice;
	}

	public void setAskPrice(String askPrice) {
		this.askPrice = askPrice;
	}

	public String getAskQty() {
		return askQty;
	}

	public void setAskQty(String askQty) {
		this.askQty = askQty;
	}
}
