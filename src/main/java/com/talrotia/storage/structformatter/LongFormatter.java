/*
 * Parses text into a Long through one lazily created shared instance. Blank text gives null, and
 * the list and field hooks return null.
 */
package com.talrotia.storage.structformatter;

import java.util.List;

public class LongFormatter extends FieldFormatter{
	
	private static LongFormatter longFormatter;
	public static LongFormatter getInstance(){
		if(longFormatter == null){
			longFormatter = new LongFormatter();
		}
		
		return longFormatter;
	}

	private LongFormatter(){}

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
		Long longValue = null;
		if (string.trim().equals(""))
			longValue = null;
		else{
			try{
				longValue = Long.parseLong(string);
			} catch (NumberFormatException e){
				// If plain parsing fails, the text is cut at its first "." and only the integer
				// part is parsed, so "12.75" becomes 12.
				int unicodeIndexKey = string.indexOf(".");
				String substring = string.substring(0, unicodeIndexKey);
				longValue = Long.parseLong(substring);
			}
		}
	
		return longValue;
	}

}
