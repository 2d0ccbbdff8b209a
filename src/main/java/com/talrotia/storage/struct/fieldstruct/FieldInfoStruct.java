package com.talrotia.storage.struct.fieldstruct;

/**
 * One decoded TCP field: field id, raw value and whether it came in a snapshot.
 */
public class FieldInfoStruct {
	String field;
	String value;
	boolean snapshot;

	/**
	 * field is fixed at construction. value and snapshot start as null and false until they are
	 * set.
	 */
	public FieldInfoStruct(String field) {
		this.field = field;
	}

	public String getField() {
		return field;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isSnapshot() {
		return snapshot;
	}

	public void setSnapshot(boolean snapshot) {
		this.snapshot = snapshot;
	}
}
