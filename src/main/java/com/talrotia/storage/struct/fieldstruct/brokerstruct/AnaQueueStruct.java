/*
 * Collects AnaStruct rows in a Vector in the order add is called, with an industry count that is
 * set separately and not derived from the rows, so the two can differ.
 */
package com.talrotia.storage.struct.fieldstruct.brokerstruct;

import com.talrotia.storage.struct.fieldstruct.FieldStruct;

import java.util.Vector;

/**
 * Industry fund-flow rows in arrival order, with the industry count.
 */
public class AnaQueueStruct implements FieldStruct {
	Vector<AnaStruct> anaQueue = new Vector<AnaStruct>();
	int industryCount;

	public void add(AnaStruct anaStruct) {
		anaQueue.add(anaStruct);
	}

	/**
	 * Returns this same Vector, so changes a caller makes to it show up here.
	 */
	public Vector<AnaStruct> getAnaQueueStruct() {
		return anaQueue;
	}

	public int getIndustryCount() {
		return industryCount;
	}

	public void setIndustryCount(int industryCount) {
		this.industryCount = industryCount;
	}
}
