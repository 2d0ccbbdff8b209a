/*
 * Feeds high, low and previous-close values for one code into a FluctuationStruct stored in that
 * code's field value map, then has the struct recompute and returns its fluctuation. Each call
 * sets at most one input, chosen by comparing the inherited dataField with ResManager's ids for
 * "high", "low" and "close". The stored struct therefore combines values that arrive on separate
 * calls.
 */
package com.talrotia.storage.structformatter.calformatter;

import com.talrotia.storage.struct.fieldstruct.FluctuationStruct;
import com.talrotia.storage.struct.marketstruct.ResManager;
import com.talrotia.storage.structformatter.FieldFormatter;
import com.talrotia.storage.tqstorage.TQStorageController;

import java.util.List;

public class FluctuationFormatter extends FieldFormatter{
	private static FluctuationFormatter fluctFormatter;
	private TQStorageController iqStorageController;
	
	private FluctuationFormatter(){
	}
	public static FluctuationFormatter getInstanc(){
		if(fluctFormatter == null){
			fluctFormatter =  new FluctuationFormatter();
		}
		return fluctFormatter;
	}
	public String getField(){
		return null;
	}
	public void setIQStorageController(TQStorageController iqStorageController){
		this.iqStorageController = iqStorageController;
	}
	
	public Object formatList(List<String> value) {
		return null;
	}

	public Object formatString(String value) {
		Double fluctuation = null;
		// Null or blank input returns null without creating or touching the stored struct.
		if(value != null && !value.trim().equals("")){
			FluctuationStruct flucStruct = (FluctuationStruct)TQStorageController.getIQStorage(code).getFieldValueMap().get(field);
			if(flucStruct==null){
				flucStruct = new FluctuationStruct();
				TQStorageController.getIQStorage(code).getFieldValueMap().put(field, flucStruct);
			}

			if (dataField.equals(ResManager.getFieldID("high"))) {
				Double dayHigh = Double.valueOf(value);
				flucStruct.setDayHigh(dayHigh);
			} else if (dataField.equals(ResManager.getFieldID("low"))) {
				Double dayLow = Double.valueOf(value);
				flucStruct.setDayLow(dayLow);
			} else if (dataField.equals(ResManager.getFieldID("close"))) {
				Double prevousClose = Double.valueOf(value);
				flucStruct.setPrevousClose(prevousClose);
			}
			// Runs even when dataField matched none of the three ids, so the result comes from the
			// inputs already stored.
			flucStruct.calculateFluctuation();
			fluctuation = flucStruct.getFluctuation();
		}

		return fluctuation;
	}
}
