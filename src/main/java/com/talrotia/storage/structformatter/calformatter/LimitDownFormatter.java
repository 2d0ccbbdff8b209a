package com.talrotia.storage.structformatter.calformatter;

import com.talrotia.storage.struct.fieldstruct.LimitUDStruct;
import com.talrotia.storage.structformatter.FieldFormatter;

import java.util.List;

/**
 * Derives the limit-down price from the previous close and a percentage.
 */
public class LimitDownFormatter extends FieldFormatter{
	private static LimitDownFormatter limitDownFormatter;
	
	private LimitDownFormatter(){
	}
	public static LimitDownFormatter getInstanc(){
		if(limitDownFormatter == null){
			limitDownFormatter = new LimitDownFormatter();
		}
		return limitDownFormatter;
	}
	public String getField(){
		return null;
	}
	
	public Object formatList(List value) {
		return null;
	}

	public Object formatString(String value) {
		LimitUDStruct limitUDStruct = new LimitUDStruct();
		if(dataField.equals("49")){
			Double preClose = Double.valueOf(value);
			limitUDStruct.setPreClose(preClose);
		}else if(dataField.equals("118")){
			// A percentage of 10 gives a rate of 0.9, so a previous close of 50 gives a limit
			// price of 45.
			Double rate = 1-Double.valueOf(value)/100;
			limitUDStruct.setRate(rate);
		}
		
		Double preClose = limitUDStruct.getPreClose() ;
		Double rate = limitUDStruct.getRate();
		Double limitDown;
		// Without both inputs the result is null.
		if(preClose != null && rate != null){
			limitDown = preClose*rate;
			limitUDStruct.setLimPrice(limitDown);
		}else{
			limitUDStruct =	null;
		}
		return limitUDStruct;
	}
}
