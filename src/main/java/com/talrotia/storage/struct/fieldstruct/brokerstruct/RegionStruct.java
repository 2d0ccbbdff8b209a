/*
 * Gathers Double values in arrival order; getRegionStruct hands back the live Vector, so callers
 * see later additions and can change it.
 */
package com.talrotia.storage.struct.fieldstruct.brokerstruct;

import com.talrotia.storage.struct.fieldstruct.FieldStruct;

import java.util.Vector;

public class RegionStruct implements FieldStruct {
	Vector<Double> regionQueue = new Vector<Double>();

	public void add(Double region) {
		regionQueue.add(region);
	}
	
	public Vector<Double> getRegionStruct() {
		return regionQueue;
	}
}
