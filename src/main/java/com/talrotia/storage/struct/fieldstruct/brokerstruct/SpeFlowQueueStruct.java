/*
 * Appends SpeFlowStruct entries in arrival order to a public Vector, which getSepFlowQueue returns
 * itself rather than as a copy.
 */
package com.talrotia.storage.struct.fieldstruct.brokerstruct;

import com.talrotia.storage.struct.fieldstruct.FieldStruct;

import java.util.Vector;

public class SpeFlowQueueStruct implements FieldStruct {
	public Vector<SpeFlowStruct> sepFlowQueue = new Vector<SpeFlowStruct>();

	public void add(SpeFlowStruct sepFlowStruct) {
		sepFlowQueue.add(sepFlowStruct);
	}

	public Vector<SpeFlowStruct> getSepFlowQueue() {
		return sepFlowQueue;
	}

}
