/*
 * Parses a #-separated bid/ask summary string into a new BidAskSummaryMap of BidAskSummaryStruct
 * entries keyed by spread number; nothing is kept between calls. Field "241" uses a four-part
 * layout with volume and count as separate parts, and their text goes through display helpers.
 * Every other field uses a three-part layout that packs volume and count into one token. The field
 * value it branches on is the one FieldFormatter.formatData stores before calling formatString.
 */
package com.talrotia.storage.structformatter;

import com.talrotia.storage.struct.fieldstruct.BidAskSummaryMap;
import com.talrotia.storage.struct.fieldstruct.BidAskSummaryStruct;

import java.util.List;

/**
 * The class is for bid/ask summary fields.
 */
public class BidAskSummarryFormatter extends FieldFormatter {

	private static BidAskSummarryFormatter bidAskSummarryFormatter;

	public static BidAskSummarryFormatter getInstance() {
		if (bidAskSummarryFormatter == null) {
			bidAskSummarryFormatter = new BidAskSummarryFormatter();
		}
		return bidAskSummarryFormatter;
	}

	private BidAskSummarryFormatter() {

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
		// This relies on formatData having set field first; otherwise field is null here.
		if (field.equals("241")) {
			return formatStringFor10T(value);
		} else {
			String string = value;
			String[] values = string.split("#");
			BidAskSummaryMap map = new BidAskSummaryMap();
			for (int i = 0; i < values.length; i++) {
				String[] datas = values[i].split("\\|");
				//0:volume+number|1:B/A|2:spread no
				if (datas.length == 3) {
					BidAskSummaryStruct bidAskSummaryStruct = new BidAskSummaryStruct();
					if (datas[2] != null && !datas[2].trim().equals("")) {
						String volNo = datas[0];
						String volume = "";
						String number = "";
						// the last 3 characters are the number, the rest is the volume
						if (volNo != null && !volNo.trim().equals("")) {
							// For example, "1200005" gives volume "1200" and number "005". A
							// non-blank token shorter than three characters makes substring throw,
							// and FieldFormatter then skips the whole string.
							volume = volNo.substring(0, volNo.length() - 3);
							number = volNo.substring(volNo.length() - 3);
						}
						String bidAskFlag = datas[1].trim();
						// A flag other than B or A still stores an entry, holding only the spread
						// number.
						if (bidAskFlag.equals("B")) {
							bidAskSummaryStruct.setBidNumber(number);
							bidAskSummaryStruct.setBidVolume(volume);

						} else if (bidAskFlag.equals("A")) {
							bidAskSummaryStruct.setAskNumber(number);
							bidAskSummaryStruct.setAskVolume(volume);
						}
						String spreadNoString = datas[2];
						Integer spreadNo = Integer.parseInt(spreadNoString);
						bidAskSummaryStruct.setSpreadNo(spreadNo);
						map.updateMap(spreadNo, bidAskSummaryStruct);
					}
				}
			}
			return map;
		}
	}

	/**
	 * Handles the four-part layout volume|number|flag|spread. For example, "1500|3|A|2" sets ask
	 * volume and ask count at spread 2, each passed through the display helpers of the utilities
	 * Formatter. Only segments with exactly four parts and a non-blank spread number are used.
	 */
	public Object formatStringFor10T(String value) {
		String string = value;
		String[] values = string.split("#");
		BidAskSummaryMap bidMap = new BidAskSummaryMap();
		for (int i = 0; i < values.length; i++) {
			String[] datas = values[i].split("\\|");
			//0:volume|1:number|2:B/A|3:spread no
			if (datas.length == 4) {
				BidAskSummaryStruct bidAskSummaryStruct = new BidAskSummaryStruct();
				if (datas[3] != null && !datas[3].trim().equals("")) {
					String volume = datas[0];
					String number = datas[1];
					String bidAskFlag = datas[2].trim();
					if (bidAskFlag.equals("B")) {
						// The class name is fully qualified because the bare name Formatter in
						// this package refers to the formatter interface.
						bidAskSummaryStruct.setBidNumber(com.talrotia.utilities.Formatter.getNumberOfOrderDisplay(number));
						bidAskSummaryStruct.setBidVolume(com.talrotia.utilities.Formatter.getNumberOfShareDisplay(volume));
					} else if (bidAskFlag.equals("A")) {
						bidAskSummaryStruct.setAskNumber(com.talrotia.utilities.Formatter.getNumberOfOrderDisplay(number));
						bidAskSummaryStruct.setAskVolume(com.talrotia.utilities.Formatter.getNumberOfShareDisplay(volume));
					}
					String spreadNoString = datas[3];
					Integer spreadNo = Integer.parseInt(spreadNoString);
					bidAskSummaryStruct.setSpreadNo(spreadNo);
					bidMap.updateMap(spreadNo, bidAskSummaryStruct);
				}
			}
		}
		return bidMap;
	}

}
