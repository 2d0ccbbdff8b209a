/*
 * Combines a previous close and a percentage, kept per code in this singleton's own map across
 * calls, into a limit-up price, mirroring the limit-down formatter. Each call returns a new
 * LimitUDStruct, or null until both inputs are known for that code.
 */
package com.talrotia.storage.structformatter.calformatter;

import com.talrotia.storage.struct.fieldstruct.LimitUDStruct;
import com.talrotia.storage.structformatter.FieldFormatter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LimitUpFormatter extends FieldFormatter{
	private static LimitUpFormatter limitUpFormatter;
	/**
	 * Inputs kept per code, so a previous close and a percentage from separate entries combine.
	 */
	private Map<String, LimitUDStruct> inputStructs = new HashMap<String, LimitUDStruct>();
	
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
		LimitUDStruct inputStruct = inputStructs.get(code);
		if(inputStruct == null){
			inputStruct = new LimitUDStruct();
			inputStructs.put(code, inputStruct);
		}
		// dataField "49" sets the previous close and "117" the percentage. Other dataField values
		// only recompute from what is stored.
		if(dataField.equals("49")){
			Double preClose = Double.valueOf(value);
			inputStruct.setPreClose(preClose);
		}else if(dataField.equals("117")){
			// A percentage of 10 gives a rate of 1.1, so a previous close of 10.0 gives about
			// 11.0, up to floating-point rounding.
			Double rate = 1+Double.valueOf(value)/100;
			inputStruct.setRate(rate);
		}
		Double preClose = inputStruct.getPreClose() ;
		Double rate = inputStruct.getRate();
		Double limitUp;
		if(preClose != null && rate != null){
			limitUp = preClose*rate;
			limitUDStruct.setPreClose(preClose);
			limitUDStruct.setRate(rate);
			limitUDStruct.setLimPrice(limitUp);
		}else{
			limitUDStruct =	null;
		}
		return limitUDStruct;
	}
}
