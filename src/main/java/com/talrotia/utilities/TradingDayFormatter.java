/*
 * Turns a pipe-separated list of epoch-millisecond timestamps into a sorted list of yyyyMMdd date
 * strings in Hong Kong time; null or blank input, or any non-numeric entry, yields null for the
 * whole input.
 */
package com.talrotia.utilities;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

public class TradingDayFormatter{
	public Vector<String> formatData(String input) {
		Vector<String> content=null;
		if (input==null) return null;
		if (input.trim().equals("")) return null;
		content = new Vector<String>();
		
		String[] temp=input.split("\\|");
		for (int i = 0; i < temp.length; i++) {
			Date d;
			try{
				d = new Date(Long.parseLong(temp[i]));
			}catch(NumberFormatException e){
				e.printStackTrace();
				return null;
			}
			SimpleDateFormat sdf  = new SimpleDateFormat("yyyyMMdd"); 
			sdf.setTimeZone(TimeZone.getTimeZone("Hongkong"));
			String date = sdf.format(d);	
			content.add(date);
		}
		// Fixed-width yyyyMMdd strings sort in date order.
		Collections.sort(content);
		return content;
	}
}
