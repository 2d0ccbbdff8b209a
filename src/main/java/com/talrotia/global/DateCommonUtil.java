/*
 * Converts "yyyy/mm/dd" strings into display text: year and month, month and day, or weekday name.
 * When MQS.checkLan("en") is true, the English methods use a three-letter month abbreviation.
 * Otherwise they join the numbers with string resources. Input with fewer than three "/" parts
 * throws ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
 */
package com.talrotia.global;

import com.dorravio.android.R;

import java.util.Calendar;

public class DateCommonUtil {
	
	/**
	 * 将yyyy/mm/dd转成2016年4月
	 */
	public static String getYYMM(String yyyymmdd){
		
		String[] arr =yyyymmdd.split("/");

		// Parsing drops leading zeros, so a month part of "04" becomes 4.
		int yy = Integer.valueOf(arr[0]);
		int mm = Integer.valueOf(arr[1]);
		
		String result =""; 
		if(MQS.checkLan("en")){
			// A month outside 1..12 maps to "", leaving just a space and the year.
			String month =Month2Eng(mm);
			result+=month+" "+yy;
		}
		else{//--中文--
			result+=yy+MQS.overall_resources.getString(R.string.ipo_year)+mm+MQS.overall_resources.getString(R.string.ipo_month);
		}
		return result;
	}
	
	
	/**
	 * 将yyyy/mm/dd转成1月22日 
	 */
	public static String getMMDD(String yyyymmdd){
		
		String[] arr =yyyymmdd.split("/");

		int mm = Integer.valueOf(arr[1]);
		int dd = Integer.valueOf(arr[2]);
		
		String result =""; 
		if(MQS.checkLan("en")){
			// English order is day first, then month abbreviation.
			result+=dd+" "+Month2Eng(mm);
		}else{//--中文--
			result+=mm+MQS.overall_resources.getString(R.string.ipo_month)+dd+MQS.overall_resources.getString(R.string.ipo_day);		
		}
		return result;
	}
	
	
	/**
	 * 将传过来的时间   yyyy/MM/dd 转成 星期几 
	 */
	public static String getWeek(String yyyymmdd){
		String result ="";
		
		String[] arr =yyyymmdd.split("/");
		int yy = Integer.valueOf(arr[0]);
		int mm = Integer.valueOf(arr[1]);
		int dd = Integer.valueOf(arr[2]);
		
		// getInstance starts from the current time, so only year, month and day are overwritten.
		// Its default lenient mode rolls an overflowing day into the next month.
		Calendar calendar =Calendar.getInstance();
		calendar.set(Calendar.YEAR, yy);
		calendar.set(Calendar.MONTH, mm-1);//月份从0开始的
		calendar.set(Calendar.DAY_OF_MONTH, dd);
		// Calendar numbers days Sunday = 1 through Saturday = 7, matching the cases below.
		int week =calendar.get(Calendar.DAY_OF_WEEK);
		switch (week) {
		case 1:
			result = MQS.overall_resources.getString(R.string.weekday_sunday);
			break;
		case 2:
			result = MQS.overall_resources.getString(R.string.weekday_monday);
			break;
		case 3:
			result = MQS.overall_resources.getString(R.string.weekday_tuesday);
			break;
		case 4:
			result = MQS.overall_resources.getString(R.string.weekday_wednesday);
			break;
		case 5:
			result = MQS.overall_resources.getString(R.string.weekday_thurday);
			break;
		case 6:
			result = MQS.overall_resources.getString(R.string.weekday_friday);
			break;
		case 7:
			result = MQS.overall_resources.getString(R.string.weekday_saturday);
			break;
		default:
			break;
		}
		
		return result;
	}
	
	
	
	/**
	 * Any value other than 1..12 returns an empty string.
	 */
	private static String Month2Eng(int mm){
		String month = "";
		switch (mm) {
		case 1:
			month ="Jan";
			break;
		case 2:
			month ="Feb";
			break;
		case 3:
			month ="Mar";
			break;
		case 4:
			month ="Apr";
			break;
		case 5:
			month ="May";
			break;
		case 6:
			month ="Jun";
			break;
		case 7:
			month ="Jul";
			break;
		case 8:
			month ="Aug";
			break;
		case 9:
			month ="Sep";
			break;
		case 10:
			month ="Oct";
			break;
		case 11:
			month ="Nov";
			break;
		case 12:
			month ="Dec";
			break;
		default:
			break;
		}
		
		return month;
	}

}
