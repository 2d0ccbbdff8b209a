/*
 * Parses a #-separated list of depth segments for one security and field into BidAskSummaryStruct
 * entries keyed by spread number. Each accepted entry goes into two maps: one kept per code in the
 * TQStorageController field-value map, which builds up across calls, and a fresh map that holds
 * only this update and is returned. It reads code and field, which FieldFormatter.formatData sets
 * before calling formatString.
 */
package com.talrotia.storage.structformatter;

import com.talrotia.storage.struct.fieldstruct.BidAskSummaryMap;
import com.talrotia.storage.struct.fieldstruct.BidAskSummaryStruct;
import com.talrotia.storage.tqstorage.TQStorageController;

import java.util.List;

/**
 * The class is for A-shares's bid/ask summary field.
 */
public class BidAskSummarryAShareFormatter extends FieldFormatter {

	private static BidAskSummarryAShareFormatter bidAskSummarryFormatter;

	public static BidAskSummarryAShareFormatter getInstance() {
		if (bidAskSummarryFormatter == null) {
			bidAskSummarryFormatter = new BidAskSummarryAShareFormatter();
		}
		return bidAskSummarryFormatter;
	}

	private BidAskSummarryAShareFormatter() {

	}

	@Override
	public String getField() {
		return field;
	}

	TQStorageController iqStorageController;

	public void setIQStorageController(TQStorageController iqStorageController) {
		this.iqStorageController = iqStorageController;
	}

	@Override
	public Object formatList(List value) {
		return null;
	}

	@Override
	public Object formatString(String value) {
		String string = value;
		String[] values = string.split("#");
		// The stored map is created and registered the first time it is needed, so later updates
		// for the same code and field merge into that same object.
		BidAskSummaryMap bidAskSummaryMap = (BidAskSummaryMap)TQStorageController.getIQStorage(code).getFieldValueMap().get(field);
		if (bidAskSummaryMap == null) {
			bidAskSummaryMap = new BidAskSummaryMap();
			TQStorageController.getIQStorage(code).getFieldValueMap().put(field, bidAskSummaryMap);
		}
		BidAskSummaryMap bidMap = new BidAskSummaryMap();
		for (int i = 0; i < values.length; i++) {
			String[] datas = values[i].split("\\|");
			//1:volume|2:B/A|3:spread no|4:price (optional)
			if (datas.length >= 4) {
				BidAskSummaryStruct bidAskSummaryStruct = new BidAskSummaryStruct();
				// A segment needs at least four parts and a non-blank spread number at index 3;
				// index 0 is never read. For example, "x|500|B|2|10.5" sets bid volume 500 and bid
				// price 10.5 at spread 2. A four-part segment leaves the price empty.
				if (datas[3] != null && !datas[3].trim().equals("")) {
					String volume = datas[1];
					String bidAskFlag = datas[2].trim();
					String price = "";
					if (datas.length == 5) {
						price = datas[4];
					}
					if (bidAskFlag.equals("B")) {
						bidAskSummaryStruct.setBidVolume(volume);
						bidAskSummaryStruct.setBidPrice(price);
					} else if (bidAskFlag.equals("A")) {
						bidAskSummaryStruct.setAskVolume(volume);
						bidAskSummaryStruct.setAskPrice(price);
					}
					String spreadNoString = datas[3];
					// A spread number that is not a plain integer, including one with surrounding
					// spaces, throws NumberFormatException. FieldFormatter then skips the whole
					// string, but entries merged before the failure stay in the stored map.
					Integer spreadNo = Integer.parseInt(spreadNoString);
					bidAskSummaryStruct.setSpreadNo(spreadNo);
					bidAskSummaryMap.updateMap(spreadNo, bidAskSummaryStruct);
					bidMap.updateMap(spreadNo, bidAskSummaryStruct);
				}
			}
		}
		return bidMap;
	}

}
