/*
 * Computes a turnover rate for one code as the volume divided by the value set through setLoatISC.
 * Both are kept in a TurnOverRateStruct in that code's field value map, so inputs from separate
 * calls combine. dataField "38" sets the volume and "324" the divisor, and any other value only
 * recomputes.
 */
package com.talrotia.storage.structformatter.calformatter;

import com.talrotia.storage.struct.fieldstruct.TurnOverRateStruct;
import com.talrotia.storage.structformatter.FieldFormatter;
import com.talrotia.storage.tqstorage.TQStorageController;

import java.util.List;

public class TurnOverRateFormatter extends FieldFormatter{
	private static TurnOverRateFormatter turnOverRateFormatter;
	
	private TQStorageController iqStorageController;
	private TurnOverRateFormatter(){
	}
	public static TurnOverRateFormatter getInstanc(){
		if(turnOverRateFormatter == null){
			turnOverRateFormatter =  new TurnOverRateFormatter();
		}
		return turnOverRateFormatter;
	}
	public String getField(){
		return null;
	}
	public void setIQStorageController(TQStorageController iqStorageController){
		this.iqStorageController = iqStorageController;
	}

	@Override
	public Object formatList(List value) {
		return null;
	}

	@Override
	public Object formatString(String value) {
		TurnOverRateStruct turnOverRateStruct = (TurnOverRateStruct)TQStorageController.getIQStorage(code).getFieldValueMap().get(field);
	
		if(turnOverRateStruct == null){
			turnOverRateStruct = new TurnOverRateStruct();
			TQStorageController.getIQStorage(code).getFieldValueMap().put(field, turnOverRateStruct);
		}
		if(dataField.equals("38")){
			Long volumn = Long.valueOf(value); 
			turnOverRateStruct.setVolumn(volumn);
		}else if(dataField.equals("324")){
			Double loatISC = Double.valueOf(value);
			turnOverRateStruct.setLoatISC(loatISC);
		}
		
		Long volumn = turnOverRateStruct.getVolumn();
		Double loatISC = turnOverRateStruct.getLoatISC();
		Double turnOverRate;
		// Example: a volume of 5,000,000 over 100,000,000 gives 0.05. Until both inputs are known
		// the call returns null, though the partly filled struct stays stored. Once both are
		// known, the stored struct itself is returned.
		if(volumn != null && loatISC != null){
			turnOverRate = volumn/loatISC;
			turnOverRateStruct.setTurnOverRate(turnOverRate);
		}else{
			turnOverRateStruct = null;
		}
		
		return turnOverRateStruct;
	}

}
