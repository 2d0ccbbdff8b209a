/*
 * Static helpers that round a double to two decimals, pad or strip leading zeros on numeric codes,
 * and turn dd/MM/yyyy text into yyyyMMdd as a string or an int. Date checking runs through
 * checkDatePattern: a regex checks the shape, then isLegality checks month and day ranges, using
 * isLeapYear for February.
 */
package com.talrotia.utilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Number formatter
 *
 */
public class NumberFormatter {

	/**
	 * Locale.ROOT fixes '.' as the decimal separator, so format can pass the formatted text back
	 * to Double.parseDouble.
	 */
	static DecimalFormat formatter = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
	static DecimalFormat longFormatter = new DecimalFormat("00000");
	
	/**
	 * round the decimal to 2
	 * 
	 * @param value
	 *            original value
	 * @return 2 decimal value
	 */
	public static double format(double value) {
		double formatd =0.0;

		// Exact 0 and 1 pass through; any other value that rounds to 0.00 becomes 0.01 and one
		// that rounds to 1.00 becomes 0.99, so 0.004 gives 0.01, 0.996 gives 0.99 and 3.14159
		// gives 3.14.
		if (value == 0)
			formatd = 0.0;
		else if (value == 1)
			formatd = 1;
		else {
			String formatsString = NumberFormatter.formatter.format(value);
			if (formatsString.equals("0.00"))
				formatd = 0.01;
			else if (formatsString.equals("1.00"))
				formatd = 0.99;
			else
			{
				formatd=Double.parseDouble(formatsString);
			}
		}

		return formatd;
	}
	
	public static String formatLonger(String value){
		// Pads to at least five digits, so "42" gives "00042"; null or blank gives "", and
		// non-numeric text makes Long.parseLong throw NumberFormatException.
		return (value == null || value.trim().equals("")) ? "" :longFormatter.format(Long.parseLong(value));
	}
	
	public static String formatShorter(String value){
		String result = value;
		
		// Each pass drops at most one leading '0', and there are as many passes as characters, so
		// every leading zero goes: "00042" gives "42" and "000" gives "".
		for (int i=0; i< value.length(); i++){
			if(result.startsWith("0")){
				result = result.substring(1);
			}
		}
		
		return result;
	}
	
	
	
	
	private static boolean checkDatePattern(String date){ 
		boolean flag=false; 
		Pattern pattern = Pattern.compile("\\d{2}/\\d{2}/\\d{4}");  
		Matcher matcher = pattern.matcher(date); 
		if (matcher.matches()) { 
			int yyyy = Integer.parseInt(date.substring(6));
			int mm = Integer.parseInt(date.substring(3, 5));
			int dd = Integer.parseInt(date.substring(0, 2));
			int dateV = yyyy*10000+mm*100+dd;

			if(isLegality(yyyy, mm, dd)){ 
				flag=true; 
			} 
		} 
		return flag; 
	} 
	
	/**
	 * Reads day, month and year by fixed position into yyyy*10000 + mm*100 + dd, so comparing the
	 * ints orders dates in time; the input is not validated.
	 */
	public static int getIntDate(String date) {
		int yyyy = Integer.parseInt(date.substring(6));
		int mm = Integer.parseInt(date.substring(3, 5));
		int dd = Integer.parseInt(date.substring(0, 2));
		return yyyy * 10000 + mm * 100 + dd;
	}
	/** 
     * check date format，limited to bissexile and month（31day/month） 
     *  
     * @param y  year
     * @param m  month
     * @param d  day
     * @return boolean check result(true 有效, false 無效) 
     */  
	private static boolean isLegality(int y, int m, int d) {  
		boolean bRet = false;  
		if (2 == m) {  
			if (isLeapYear(y)) {  
				if (d > 0 && d < (29 + 1))  
					bRet = true;  
			} else {  
				if (d > 0 && d < (28 + 1))  
					bRet = true;  
			}  
		}  
		// Subtracting 7 from months 8 to 12 maps them onto 1 to 5, so odd results allow 31 days
		// and even ones 30: month 11 becomes 4 and allows up to 30.
		if ((m > 0 && m < 13) && (2 != m)) {  
			if (m > 7) {  
				m -= 7;  
			}  
			if (m % 2 == 0) {  
				if (d > 0 && d < (30 + 1)) {  
					bRet = true;  
				}  
			} else {  
				if (d > 0 && d < (31 + 1)) {  
					bRet = true;  
				}  
			}  
		}  
		return bRet;  
	}  

	/** 
	 * Determine whether the year is a leap year
	 *  
	 * @param y y
	 * @return boolean isLeap 
	 */  
	private static boolean isLeapYear(int y) {  
		boolean bRet = false;  
		// Divisible by 400 is leap, else divisible by 100 is not, else divisible by 4 is.
		if (y % 400 == 0) {  
			bRet = true;  
		} else if (y % 100 == 0) {  
			bRet = false;  
		} else {  
			if (y % 4 == 0) {  
				bRet = true;  
			} else {  
				bRet = false;  
			}  
		}  
		return bRet;  
	}  
	public static String formatToYYYYMMDD(String value){
		String dd = value.substring(0,2);
		String mm = value.substring(3,5);
		String yyyy = value.substring(6);
		return yyyy+mm+dd;
	}
	public static void main(String[] args) {
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		try {
			// read lines until "end" is entered
			while(!br.readLine().equals("end")){
			} 
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
