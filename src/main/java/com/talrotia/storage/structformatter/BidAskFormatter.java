/*
 * Turns a bid quantity and an ask quantity into each side's share of their combined total, passes
 * both shares through NumberFormatter.format and stores them in a BidAskBarStruct. The numbers
 * arrive either as two Long values through formatData or as one pipe-separated string through
 * formatString, which FieldFormatter calls for each entry. getInstance creates one shared instance
 * lazily.
 */
package com.talrotia.storage.structformatter;

import com.talrotia.storage.struct.fieldstruct.BidAskBarStruct;
import com.talrotia.utilities.NumberFormatter;

import java.util.List;

public class BidAskFormatter extends FieldFormatter{

	private static BidAskFormatter bidAskFormatter;

	public static BidAskFormatter getInstance(){
		if(bidAskFormatter == null){
			bidAskFormatter = new BidAskFormatter();
		}
		return bidAskFormatter;
	}

	private  BidAskFormatter(){

	}

	public BidAskBarStruct formatData(Long bid,Long ask){

		// A null side counts as zero. So if only one side is given, it gets a share of 1, and if
		// both are missing, both shares are 0.
		if(bid == null)
			bid = (long) 0;

		if(ask == null)
			ask = (long) 0;		
		BidAskBarStruct bidAskBarStruct = new BidAskBarStruct();

		double total = bid + ask;
		double bidPer = 0;
		double askPer = 0;
		// Checking for a zero total keeps both shares at 0 instead of NaN. For example, bid 30 and
		// ask 70 give 0.3 and 0.7 before formatting.
		if(total!= 0){
			bidPer = bid.longValue()/total;
			askPer = ask.longValue()/total;
		}

		double bidF = NumberFormatter.format(bidPer);
		double askF = NumberFormatter.format(askPer);
		bidAskBarStruct.setBidPer( bidF);
		bidAskBarStruct.setAskPer( askF);

		return bidAskBarStruct;
	}
	String field;
	@Override
	public String getField() {
		return field;
	}

	@Override
	public Object formatList(List value) {
		return null;
	}

	@Override
	public Object formatString(String value) {
		BidAskBarStruct bidAskBarStruct = new BidAskBarStruct();
		//Ask | Bid
		String string = value;
		String[] values = string.split("\\|");
		// The string puts ask first and bid second, so "70|30" gives ask 0.7 and bid 0.3. Any
		// other number of parts returns an empty struct, and a non-numeric part throws
		// NumberFormatException.
		if(values.length == 2){

			double bid = Double.parseDouble(values[1]);
			double ask = Double.parseDouble(values[0]);
			double total = bid + ask;
			double bidPer = 0;
			double askPer = 0;
			if(total!= 0){
				bidPer = bid/total;
				askPer = ask/total;
			}

			double bidF = NumberFormatter.format(bidPer);
			double askF = NumberFormatter.format(askPer);
			bidAskBarStruct.setBidPer( bidF);
			bidAskBarStruct.setAskPer( askF);
		}
		return bidAskBarStruct;
	}
}
