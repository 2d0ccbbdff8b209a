/*
 * Contract for turning one field's raw value for a code into a structured object.
 */
package com.talrotia.storage.structformatter;

public interface Formatter {

	public String getField() ;

	public Object formatData(String code, String field, Object value);
}
