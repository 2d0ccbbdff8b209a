package com.talrotia.storage.struct.fieldstruct;

import java.util.Map;
import java.util.TreeMap;

/**
 * <p>
 * Description: option attribute stored by price level.
 */
public class OptionMap implements FieldStruct {
	/**
	 * TreeMap keeps price levels in ascending order.
	 */
	private Map<Double, OptionStruct> optionMap = new TreeMap<Double, OptionStruct>();

	public Map<Double, OptionStruct> getMap() {
		return optionMap;
	}

	public OptionStruct getStruct(Double price) {
		return optionMap.get(price);
	}

	/**
	 * Merges one side at a time: a null or empty put or call value leaves the stored one
	 * unchanged.
	 */
	public void updateMap(Double price, OptionStruct option) {
		OptionStruct originOpt = optionMap.get(price);// get original struct
		if (originOpt == null) // create a new struct if there's none
		{
			originOpt = new OptionStruct();
			optionMap.put(price, originOpt);
		}
		// update original struct with the given struct
		String putValue = option.getPutValue();
		String callValue = option.getCallValue();
		if (putValue != null && !putValue.equals(""))
			originOpt.setPutValue(putValue);
		if (callValue != null && !callValue.equals(""))
			originOpt.setCallValue(callValue);
	}

	public void addToMap(Double price, OptionStruct option) {
		optionMap.put(price, option);
	}

	public void setOptionMap(Map<Double, OptionStruct> optionMap) {
		this.optionMap = optionMap;
	}
}
