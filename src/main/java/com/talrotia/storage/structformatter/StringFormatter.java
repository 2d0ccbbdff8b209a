/*
 * Returns text unchanged as a field value from one lazily created shared instance. The list and
 * field hooks return null.
 */
package com.talrotia.storage.structformatter;

import java.util.List;

public class StringFormatter extends FieldFormatter{

	private static StringFormatter stringFormatter;

	public static StringFormatter getInstance(){
		if(stringFormatter == null){
			stringFormatter = new StringFormatter();
		}
		
		return stringFormatter;
	}

	private StringFormatter(){}

	@Override
	public String getField() {
		return null;
	}

	@Override
	public Object formatList(List list) {
		return null;
	}

	@Override
	public Object formatString(String string) {
		return string;
	}
}
