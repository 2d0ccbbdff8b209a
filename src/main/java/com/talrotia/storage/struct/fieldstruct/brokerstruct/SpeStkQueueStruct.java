/*
 * Appends SpeStkStruct entries in arrival order to a public Vector; getSpeCodeQueueStruct returns
 * that same Vector, not a copy.
 */
package com.talrotia.storage.struct.fieldstruct.brokerstruct;

import com.talrotia.storage.struct.fieldstruct.FieldStruct;

import java.util.Vector;

public class SpeStkQueueStruct implements FieldStruct {
	public Vector<SpeStkStruct> speCodeQueue = new Vector<SpeStkStruct>();

	public void add(SpeStkStruct speCodeStruct) {
		speCodeQueue.add(speCodeStruct);
	}

	public Vector<SpeStkStruct> getSpeCodeQueueStruct() {
		return speCodeQueue;
	}
}
