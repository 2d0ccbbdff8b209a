package com.talrotia.storage.struct.sortedstruct;

/**
 * The class is mainly to store field ID and flag of asc or des.
 */
public class SortFieldInfo {

	String fieldID;
	String order;
	/**
	 * Only "A" and "D" are defined here; the order field itself is not checked against them.
	 */
	public static final String SORT_ASC = "A";
	public static final String SORT_DES = "D";

	public SortFieldInfo(String fieldID, String order) {
		this.fieldID = fieldID;
		this.order = order;
	}

	public String getFieldID() {
		return fieldID;
	}

	public String getOrder() {
		return order;
	}

	public void setFieldID(String fieldID) {
		this.fieldID = fieldID;
	}

	public void setOrder(String order) {
		this.order = order;
	}

}
