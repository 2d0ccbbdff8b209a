package com.talrotia.storage.structformatter.calformatter;

import com.talrotia.storage.struct.fieldstruct.LimitUDStruct;
import com.talrotia.storage.structformatter.FieldFormatter;

import java.util.List;

/**
 * Derives the limit-up price from the previous close and a percentage.
 */
public class LimitUpFormatter extends FieldFormatter{
	private static LimitUpFormatter limitUpFormatter;
	
	private LimitUpFormatter(){
	}
	public static LimitUpFormatter getInstanc(){
		if(limitUpFormatter == null){
			limitUpFormatter = new LimitUpFormatter();
		}
		return limitUpFormatter;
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
		}else if(dataField.equals("117")){
			// A percentage of 10 gives a rate of 1.1, so a previous close of 50 gives a limit
			// price of 55.
			Double rate = 1+Double.valueOf(value)/100;
			limitUDStruct.setRate(rate);
		}
		Double preClose = limitUDStruct.getPreClose() ;
		Double rate = limitUDStruct.getRate();
		Double limitUp;
		// Without both inputs the result is null.
		if(preClose != null && rate != null){
			limitUp = preClose*rate;
			limitUDStruct.setLimPrice(limitUp);
		}else{
			limitUDStruct =	null;
		}
		return limitUDStruct;
	}
}
