/*
 * Builds order-type entries from the string array R.array.OrdTypeArraySuffix, with one entry per
 * code. Each entry holds the code, its array position and the ID of the string named "order_type_"
 * plus the code. setOrderTypeMap fills a static map once, and the adapter and both lookups build
 * it on demand. The Resources object is cached statically from the first Context used and reused
 * by later calls.
 */
package com.telvezo.struct;

import android.content.Context;
import android.content.res.Resources;
import android.widget.ArrayAdapter;

import com.dorravio.android.R;
import com.telvezo.util.Util;

import java.io.Serializable;
import java.util.HashMap;

public class OrderTypeStruct  implements Serializable{

	private String oderTypeCode;
	private int oderTypeStringId;
	private int orderTypePosition;

	/**
	 * Keyed by order-type code; a duplicate code in the array overwrites the earlier entry,
	 * leaving the later position.
	 */
	private static HashMap<String, OrderTypeStruct> orderTypeMap = null;
	private final static String orderTypePrefix = "order_type_";
	private final static int orderTypeArry = R.array.OrdTypeArraySuffix;
	private static Resources res = null;


	public String getOderTypeCode() {
		return oderTypeCode;
	}
	public void setOderTypeCode(String oderTypeCode) {
		this.oderTypeCode = oderTypeCode;
	}
	public int getOrderTypePosition() {
		return orderTypePosition;
	}
	public void setOrderTypePosition(int orderTypePosition) {
		this.orderTypePosition = orderTypePosition;
	}
	public int getOderTypeStringId() {
		return oderTypeStringId;
	}
	public void setOderTypeStringId(int oderTypeStringId) {
		this.oderTypeStringId = oderTypeStringId;
	}

	private static HashMap<String, OrderTypeStruct> setOrderTypeMap(Context c) {
		if (orderTypeMap == null) {
			orderTypeMap = new HashMap<String, OrderTypeStruct>();
			if (res == null) {
				res = c.getResources();
			}
			// Array order defines each entry's position, which getOrderTypeStruct(int) relies on
			// to map a spinner index back to a code.
			String[] orderType = res.getStringArray(orderTypeArry);
			int count = orderType.length;

			for (int i = 0; i < count; i++) {
				OrderTypeStruct oderTypeStruct = new OrderTypeStruct();
				oderTypeStruct.setOderTypeCode(orderType[i]);
				oderTypeStruct.setOrderTypePosition(i);
				oderTypeStruct.setOderTypeStringId(Util.getIdentifierByName(c, "string", orderTypePrefix + orderType[i]));
				orderTypeMap.put(orderType[i], oderTypeStruct);
			}
		}
		return orderTypeMap;
	}
	
	/**
	 * Reads the same array through an adapter and replaces each code with its localized string, so
	 * spinner position i matches array index i.
	 */
	public static ArrayAdapter<String> getArrayAdapter(Context c) {

		ArrayAdapter<CharSequence> adaptertmp =	ArrayAdapter.createFromResource(c, orderTypeArry, R.layout.my_spinner_text);
		int itemCnt = adaptertmp.getCount();
		String[] tradeItem = new String[itemCnt];

		if (orderTypeMap == null) {
			orderTypeMap = setOrderTypeMap(c);
		}

		for (int i = 0; i < itemCnt; i++) {
			// A code missing from the map makes get return null and this line throw
			// NullPointerException.
			tradeItem[i] = res.getString(orderTypeMap.get(adaptertmp.getItem(i).toString()).getOderTypeStringId());
		}


		ArrayAdapter<String> adapter = new ArrayAdapter<String>(c, R.layout.my_spinner_text, tradeItem);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	/**
	 * A position outside the array throws ArrayIndexOutOfBoundsException; the array is re-read on
	 * each call rather than taken from the map.
	 */
	public static OrderTypeStruct getOrderTypeStruct(int position, Context c) {
		if (res == null) {
			res = c.getResources();
		}
		if (orderTypeMap == null) {
			setOrderTypeMap(c);
		}
		
		String[] orderTypes = res.getStringArray(orderTypeArry);
		String orderType = orderTypes[position];
		
		return orderTypeMap.get(orderType);
	}

	/**
	 * Returns null for a code that is not in the array.
	 */
	public static OrderTypeStruct getOrderTypeStruct(String orderType, Context c) {
		if (orderTypeMap == null) {
			setOrderTypeMap(c);
		}
		return orderTypeMap.get(orderType);
	}
}
