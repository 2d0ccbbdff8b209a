/*
 * Holds a bid and an ask total as raw strings, null until set, and is usable wherever a
 * FieldStruct is expected.
 */
package com.talrotia.storage.struct.fieldstruct;

import com.talrotia.storage.struct.fieldstruct.FieldStruct;

/**
 * Total bid and ask queue quantities, as received.
 */
public class BidAskQtyStruct implements FieldStruct {
	String bid;
	String ask;

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getAsk() {
		return ask;
	}

	public void setAsk(String ask) {
		this.ask = ask;
	}
}
