package com.talrotia.storage.struct.fieldstruct;

import java.util.Map;
import java.util.TreeMap;

/**
 * Bid/ask queue levels keyed by spread number, in spread order.
 */
public class BidAskSummaryMap implements FieldStruct {
	Map<Integer, BidAskSummaryStruct> map = new TreeMap<Integer, BidAskSummaryStruct>();

	public void updateMap(Integer spreadNo, BidAskSummaryStruct struct) {
		map.put(spreadNo, struct);
	}

	public BidAskSummaryStruct getStruct(Integer spreadNo) {
		return map.get(spreadNo);
	}

	public boolean containKey(Integer spreadNo) {
		return map.containsKey(spreadNo);
	}

	public Map<Integer, BidAskSummaryStruct> getMap() {
		return map;
	}
}
