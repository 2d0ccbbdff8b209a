/*
 * Holds put and call values as strings for one price; OptionMap.updateMap copies only the
 * non-empty ones into a stored entry.
 */
package com.talrotia.storage.struct.fieldstruct;

/**
 * <p>Description: optional fields.
 */
public class OptionStruct {
	private String putValue;
	private String callValue;
	
	public String getPutValue() {
		return putValue;
	}
	public void setPutValue(String putValue) {
		this.putValue = putValue;
	}
	public String getCallValue() {
		return callValue;
	}
	public void setCallValue(String callValue) {
		this.callValue = callValue;
	}
}
