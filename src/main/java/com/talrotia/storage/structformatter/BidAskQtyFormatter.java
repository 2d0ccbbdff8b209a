/*
 * Splits an ask|bid quantity string into its two text parts and stores them unconverted in a
 * BidAskQtyStruct. getInstance creates one shared instance lazily.
 */
package com.talrotia.storage.structformatter;

import com.talrotia.storage.struct.fieldstruct.BidAskQtyStruct;

import java.util.List;

public class BidAskQtyFormatter extends FieldFormatter {

	private static BidAskQtyFormatter bidAskQtyFormatter;

	private BidAskQtyFormatter() {
	}

	public static BidAskQtyFormatter getInstance() {
		if (bidAskQtyFormatter == null) {
			bidAskQtyFormatter = new BidAskQtyFormatter();
		}
		return bidAskQtyFormatter;
	}

	@Override
	public String getField() {
		return null;
	}

	@Override
	public Object formatList(List value) {
		return null;
	}

	@Override
	public Object formatString(String value) {
		String string = value;
		BidAskQtyStruct bidAskQtyStruct = new BidAskQtyStruct();
		// Ask |Bid
		int ind = string.indexOf("|");
		// The split happens at the first pipe only, so "2|0" sets ask to "2" and bid to "0", and
		// "2|0|5" sets bid to "0|5". A string with no pipe returns the struct empty.
		if (ind != -1) {
			String ask = string.substring(0, ind);
			String bid = string.substring(ind + 1, string.length());
			bidAskQtyStruct.setAsk(ask);
			bidAskQtyStruct.setBid(bid);
		}
		return bidAskQtyStruct;
	}

	public static void main(String[] args) {
		String string = "2|0";
		string.substring(0, string.indexOf("|"));
		string.substring(string.indexOf("|") + 1, string.length());

	}
}
