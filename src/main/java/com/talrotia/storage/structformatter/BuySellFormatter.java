/*
 * Computes volume shares for a buy/sell bar: each side's share of the combined total and, within
 * each side, the split between its AM and PM volumes. Values arrive as four doubles through
 * formatData or as one pipe-separated string through formatString, which FieldFormatter calls for
 * each entry. Both fill a BuySellBarStruct with ratios passed through NumberFormatter.format.
 * getInstance creates one shared instance lazily.
 */
package com.talrotia.storage.structformatter;

import com.talrotia.storage.struct.fieldstruct.BuySellBarStruct;
import com.talrotia.utilities.NumberFormatter;

import java.util.List;

public class BuySellFormatter extends FieldFormatter{

	private static BuySellFormatter buySellFormatter;

	public static BuySellFormatter getInstance(){
		if(buySellFormatter == null){
			buySellFormatter = new BuySellFormatter();
		}
		return buySellFormatter;
	}

	private  BuySellFormatter(){

	}

	/**
	 * The arguments are in the order bidAM, bidPM, askAM, askPM, which is not the order used in
	 * the string for formatString. For example, 30, 10, 20, 40 gives a total of 100 and shares of
	 * 0.4 for bid and 0.6 for ask. Bid splits 0.75 AM and 0.25 PM; ask splits about 0.333 AM and
	 * 0.667 PM. Each value is then formatted.
	 */
	public BuySellBarStruct formatData(double bidAM,double bidPM,double askAM,double askPM){
		BuySellBarStruct buySellBarStruct = new BuySellBarStruct();

		double total = bidAM + askAM+bidPM+askPM;
		double bidTotal = bidAM + bidPM;
		double askTotal = askAM + askPM;

		double bidPer = 0;
		double askPer = 0;

		if(total!= 0){
			bidPer = bidTotal/total;
			askPer = askTotal/total;
		}

		double bidPerF = NumberFormatter.format(bidPer);
		double askPerF = NumberFormatter.format(askPer);

		double bidAMPer = 0;
		double askAMPer = 0;
		double bidPMPer = 0;
		double askPMPer = 0;
		// Each ratio stays 0 when its divisor is 0, so a side with no volume reports 0 for both
		// its AM and PM shares instead of NaN.
		if(bidTotal!= 0){
			bidAMPer = bidAM/bidTotal;
			bidPMPer = bidPM/bidTotal;
		}

		double bidAMPerF = NumberFormatter.format(bidAMPer);
		double bidPMPerF = NumberFormatter.format(bidPMPer);

		if(askTotal!= 0){
			askAMPer = askAM/askTotal;
			askPMPer = askPM/askTotal;
		}

		double askAMPerF = NumberFormatter.format(askAMPer);
		double askPMPerF = NumberFormatter.format(askPMPer);

		buySellBarStruct.setBidPer(bidPerF);
		buySellBarStruct.setAskPer(askPerF);

		buySellBarStruct.setBidAMPer(bidAMPerF);
		buySellBarStruct.setAskAMPer(askAMPerF);

		buySellBarStruct.setBidPMPer(bidPMPerF);
		buySellBarStruct.setAskPMPer(askPMPerF);

		return buySellBarStruct;
	}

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

		String string = value;
		String[] values = string.split("\\|");

		//bid AM | ask AM|bid PM|ask PM
		BuySellBarStruct buySellBarStruct = new BuySellBarStruct();

		// Anything other than four parts returns a struct with no values set, and a non-numeric
		// part throws NumberFormatException. The arithmetic below repeats formatData's, so a
		// change to one needs the same change in the other.
		if(values.length == 4){
			double bidAM = Double.parseDouble(values[0]);
			double askAM = Double.parseDouble(values[1]);
			double bidPM = Double.parseDouble(values[2]);
			double askPM = Double.parseDouble(values[3]);

			double total = bidAM + askAM+bidPM+askPM;
			double bidTotal = bidAM + bidPM;
			double askTotal = askAM + askPM;

			double bidPer = 0;
			double askPer = 0;

			if(total!= 0){
				bidPer = bidTotal/total;
				askPer = askTotal/total;
			}

			double bidPerF = NumberFormatter.format(bidPer);
			double askPerF = NumberFormatter.format(askPer);

			double bidAMPer = 0;
			double askAMPer = 0;
			double bidPMPer = 0;
			double askPMPer = 0;
			if(bidTotal!= 0){
				bidAMPer = bidAM/bidTotal;
				bidPMPer = bidPM/bidTotal;
			}

			double bidAMPerF = NumberFormatter.format(bidAMPer);
			double bidPMPerF = NumberFormatter.format(bidPMPer);

			if(askTotal!= 0){
				askAMPer = askAM/askTotal;
				askPMPer = askPM/askTotal;
			}

			double askAMPerF = NumberFormatter.format(askAMPer);
			double askPMPerF = NumberFormatter.format(askPMPer);

			buySellBarStruct.setBidPer(bidPerF);
			buySellBarStruct.setAskPer(askPerF);

			buySellBarStruct.setBidAMPer(bidAMPerF);
			buySellBarStruct.setAskAMPer(askAMPerF);

			buySellBarStruct.setBidPMPer(bidPMPerF);
			buySellBarStruct.setAskPMPer(askPMPerF);

		}
		return buySellBarStruct;
	}
}
