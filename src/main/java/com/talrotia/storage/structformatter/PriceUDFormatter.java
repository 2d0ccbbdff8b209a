/*
 * Parses a "|"-separated triple of counts into a PriceUDStruct for the field that getField reports
 * as "92".
 */
package com.talrotia.storage.structformatter;

import com.talrotia.storage.struct.fieldstruct.PriceUDStruct;

import java.util.List;

public class PriceUDFormatter extends FieldFormatter{

	private static PriceUDFormatter priceUDFormatter;
	String field = "92";
	public static PriceUDFormatter getInstance(){
		if(priceUDFormatter == null){
			priceUDFormatter = new PriceUDFormatter();
		}
		
		return priceUDFormatter;
	}

	private PriceUDFormatter(){}
	
	@Override
	public String getField() {
		return field;
	}
	@Override
	public Object formatList(List list) {
		return null;
	}

	@Override
	public Object formatString(String string) {
		Object lists = null;

		String[] splits = string.split("\\|");
		PriceUDStruct priceUDStruct  = new PriceUDStruct();
		// Only exactly three parts are parsed, as up, no and down, so "5|2|7" sets 5, 2 and 7. Any
		// other count returns the struct unfilled.
		if(splits.length==3){
			long up = Long.parseLong(splits[0]);
			long no = Long.parseLong(splits[1]);
			long down = Long.parseLong(splits[2]);
			
			priceUDStruct.setUp(up);
			priceUDStruct.setNo(no);
			priceUDStruct.setDown(down);
		}
		lists = priceUDStruct;

		return lists;
	}

}
