package com.talrotia.storage.struct.fieldstruct;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Depth levels of a future keyed by spread number and bid/ask tag, in arrival order.
 */
public class FutureDepthMap implements FieldStruct {
	/**
	 * LinkedHashMap keeps the order of first insertion. Putting an existing key replaces the value
	 * but keeps its old place.
	 */
	Map<String, FutureDepthStruct> map = new LinkedHashMap<String, FutureDepthStruct>();

	public void addToMap(String key, FutureDepthStruct struct) {
		map.put(key, struct);
	}

	public Map<String, FutureDepthStruct> getMap() {
		return map;
	}

	public FutureDepthStruct getStruct(String key) {
		return map.get(key);
	}

	public int size() {
		return map.size();
	}
}
