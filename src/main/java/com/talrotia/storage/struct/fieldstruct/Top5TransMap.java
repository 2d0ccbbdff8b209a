/*
 * Maps prices to Top5TransStruct entries in a LinkedHashMap, so iteration follows insertion order,
 * not price order.
 */
package com.talrotia.storage.struct.fieldstruct;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <p>
 * Description: top 5 transactions struct by price level.
 */
public class Top5TransMap implements FieldStruct {
	Map<Double, Top5TransStruct> map = new LinkedHashMap<Double, Top5TransStruct>();

	public void addToMap(Double price, Top5TransStruct top5Trans) {
		// Adding a price that is already present replaces its value but keeps its original
		// position.
		map.put(price, top5Trans);
	}

	public Map<Double, Top5TransStruct> getMap() {
		return map;
	}

	public Top5TransStruct getStruct(Double price) {
		return map.get(price);
	}

	public int size() {
		return map.size();
	}
}
