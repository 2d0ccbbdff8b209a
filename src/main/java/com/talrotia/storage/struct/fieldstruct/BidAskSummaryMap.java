package com.talrotia.storage.struct.fieldstruct;

import java.util.Map;
import java.util.TreeMap;

/**
 * Bid/ask queue levels keyed by spread number, in spread order.
 */
public class BidAskSummaryMap implements FieldStruct {
	/**
	 * TreeMap keeps the levels sorted by spread number, from the lowest up, whatever order they
	 * arrive in.
	 */
	Map<Integer, BidAskSummaryStruct> map = new TreeMap<Integer, BidAskSummaryStruct>();

	/**
	 * A level comes as one part per side under the same spread number: the held level keeps its
	 * values and takes the non-null fields of the new part.
	 */
	public void updateMap(Integer spreadNo, BidAskSummaryStruct struct) {
		BidAskSummaryStruct held = map.get(spreadNo);
		if (held == null) {
			// The first part is stored as given, not copied. Later parts write into this same
			// object.
			map.put(spreadNo, struct);
			return;
		}
		// A null field keeps the held value, so a part carrying only one side cannot erase the
		// other side.
		if (struct.getBidPrice() != null) held.setBidPrice(struct.getBidPrice());
		if (struct.getBidVolume() != null) held.setBidVolume(struct.getBidVolume());
		if (struct.getBidNumber() != null) held.setBidNumber(struct.getBidNumber());
		if (struct.getAskPrice() != null) held.setAskPrice(struct.getAskPrice());
		if (struct.getAskVolume() != null) held.setAskVolume(struct.getAskVolume());
		if (struct.getAskNumber() != null) held.setAskNumber(struct.getAskNumber());
	}

	public BidAskSummaryStruct getStruct(Integer spreadNo) {
		return map.get(spreadNo);
	}

	public boolean containKey(Integer spreadNo) {
		return map.containsKey(spreadNo);
	}

	/**
	 * The live map is returned, so changes made through it change this object.
	 */
	public Map<Integer, BidAskSummaryStruct> getMap() {
		return map;
	}
}
