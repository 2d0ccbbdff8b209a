/*
 * Gathers SpeBroStruct entries in arrival order in a public Vector; add appends to it and the
 * getter returns it directly, not as a copy.
 */
package com.talrotia.storage.struct.fieldstruct.brokerstruct;

import com.talrotia.storage.struct.fieldstruct.FieldStruct;

import java.util.Vector;

public class SpeBroQueueStruct implements FieldStruct {
	public Vector<SpeBroStruct> sepBrokerQueue = new Vector<SpeBroStruct>();

	public void add(SpeBroStruct speBrokerStruct) {
		sepBrokerQueue.add(speBrokerStruct);
	}

	public Vector<SpeBroStruct> getSpeBrokerQueueStruct() {
		return sepBrokerQueue;
	}

}
