/*
 * Parses a #-separated futures depth string, one price|qty|side|spread segment per level, into a
 * new FutureDepthMap on each call. getInstance creates one shared instance lazily.
 */
package com.talrotia.storage.structformatter;

import com.talrotia.storage.struct.fieldstruct.FutureDepthMap;
import com.talrotia.storage.struct.fieldstruct.FutureDepthStruct;

import java.util.List;

public class FutureDepthFormatter extends FieldFormatter {

	private static FutureDepthFormatter futureDepthFormatter;

	private FutureDepthFormatter() {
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
		String[] values = string.split("#");
		FutureDepthMap futureMap = new FutureDepthMap();

		for (int i = 0; i < values.length; i++) {
			FutureDepthStruct futureDepthStruct = new FutureDepthStruct();
			String[] temp = values[i].split("\\|");
			// A segment with fewer than four parts throws ArrayIndexOutOfBoundsException, and
			// FieldFormatter then drops the whole string.
			String spreadNo = temp[3];
			futureDepthStruct.setSpreadNo(spreadNo);
			String bidAskTarg = temp[2];
			String price = temp[0];
			String qty = temp[1];
			// The key joins spread number and side, so "10.5|3|A|1" is stored under "1A", and the
			// bid and ask at one level stay separate entries.
			futureMap.addToMap(spreadNo + bidAskTarg, futureDepthStruct);
			if (bidAskTarg.equals("A")) {
				futureDepthStruct.setAskPrice(price);
				futureDepthStruct.setAskQty(qty);
			} else if (bidAskTarg.endsWith("B")) {
				futureDepthStruct.setBidPrice(price);
				futureDepthStruct.setBidQty(qty);

			}

		}

			return futureMap;

	}

	public static FutureDepthFormatter getInstance() {
		if (futureDepthFormatter == null) {
			futureDepthFormatter = new FutureDepthFormatter();
		}
		return futureDepthFormatter;
	}

}
