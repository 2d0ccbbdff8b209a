/*
 * Maps an order status code to Android resources: a display string ID plus resolved text and
 * background colour values, fetched by names built from fixed prefixes. getOrderStatusStruct is
 * the only entry point that fills these fields. It caches one instance per status code in a static
 * map, so resources are looked up only on the first request for each code. Missing colours fall
 * back to the resources ending in "other".
 */
package com.telvezo.struct;

import android.content.Context;
import android.content.res.Resources;

import com.telvezo.util.Util;

import java.io.Serializable;
import java.util.HashMap;

public class OrderStatusStruct implements Serializable{
	
	private int statusStringId;
	private int statusColorId;
	private int statusBackgroundColorId;
	/**
	 * Process-wide cache created lazily and never cleared; being static, it is not part of the
	 * Serializable state of an instance.
	 */
	public static HashMap<String, OrderStatusStruct> orderStatusStructMap = null;
	private static String statusPrefix = "order_status_";
	private static String colorPrefix = "text_color_order_status_";
	private static String backgroundColorPrefix = "background_color_order_status_";
	
	public int getStatusStringId() {
		return statusStringId;
	}
	public void setStatusStringId(int statusStringId) {
		this.statusStringId = statusStringId;
	}
	public int getStatusColorId() {
		return statusColorId;
	}
	public void setStatusColorId(int statusColorId) {
		this.statusColorId = statusColorId;
	}
	
	public int getStatusBackgroundColorId() {
		return statusBackgroundColorId;
	}
	public void setStatusBackgroundColorId(int statusBackgroundColorId) {
		this.statusBackgroundColorId = statusBackgroundColorId;
	}
	
	/**
	 * For a status code such as "F" it looks up the string "order_status_F", the colour
	 * "text_color_order_status_F" and the colour "background_color_order_status_F". Any result of
	 * 0 or less counts as missing.
	 */
	public static OrderStatusStruct getOrderStatusStruct(Context c, String statusCode) {
		OrderStatusStruct orderStatusStruct;
		if (orderStatusStructMap == null) {
			orderStatusStructMap = new HashMap<String, OrderStatusStruct>();
		}
		if (orderStatusStructMap.containsKey(statusCode)) {
			orderStatusStruct = orderStatusStructMap.get(statusCode);
		} else {
			orderStatusStruct = new OrderStatusStruct();
			Resources res = c.getResources();
			int statusId = Util.getIdentifierByName(c, "string", statusPrefix + statusCode);
			// With no matching string the ID stays 0, so callers must check for 0 before using it
			// as a resource ID.
			if (statusId > 0) {
				orderStatusStruct.setStatusStringId(statusId);
			} else {
				orderStatusStruct.setStatusStringId(0);
			}
			
			int colorId = Util.getIdentifierByName(c, "color", colorPrefix + statusCode);
			if (colorId > 0) {
				// The field receives the colour value returned by getColor, not the resource ID,
				// despite the setter's name.
				orderStatusStruct.setStatusColorId(res.getColor(colorId));
			} else {
				orderStatusStruct.setStatusColorId(res.getColor(Util.getIdentifierByName(c, "color", colorPrefix + "other")));
			}
			
			int backgroundColorId = Util.getIdentifierByName(c, "color", backgroundColorPrefix + statusCode);
			if (backgroundColorId > 0) {
				orderStatusStruct.setStatusBackgroundColorId(res.getColor(backgroundColorId));
			} else {
				orderStatusStruct.setStatusBackgroundColorId(res.getColor(Util.getIdentifierByName(c, "color", backgroundColorPrefix + "other")));
			}
			// The entry is cached even when fallbacks were used, so later calls reuse the same
			// object.
			orderStatusStructMap.put(statusCode, orderStatusStruct);
		}
		return orderStatusStruct;
	}
}
