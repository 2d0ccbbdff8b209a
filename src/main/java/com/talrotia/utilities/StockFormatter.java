package com.talrotia.utilities;

import android.util.Log;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class StockFormatter {
	/**
	 * This formatter is shared by all callers, and format3decimals re-applies its pattern on every
	 * call.
	 */
	static DecimalFormat df5 = new DecimalFormat();

	// padding a numeric stock code with leading zeros to 5 digits
	// input : String ; output : String
	public static String formatCode(String code) {
		
		String returnCode="";
		
		if (code == null || code.equals("") || code.equals("-")) {
			returnCode="";
		}else{
			
			try{
				
				// This is only a numeric check. A code that fails it, such as one with letters or
				// beyond int range, is returned unpadded.
				Integer.valueOf(code);
			}catch(NumberFormatException e){
				returnCode=code;
				return returnCode;
			}
			
			returnCode=code;
			
			int _length=returnCode.length();
			
			if(_length==0){
				returnCode="";
			}else{
				
				// Codes of five or more digits are left as they are, e.g. "5" becomes "00005" and
				// "123456" stays unchanged.
				for(int i=0;i<5-_length;i++){
					
					returnCode="0"+returnCode;
				}
			}
			
		}
		
		return returnCode;
	}
	
	public static String formatAShareCode(String code) {
		
		String returnCode="";
		
		if (code == null || code.equals("") || code.equals("-")) {
			returnCode="";
		}else{
			
			try{
				
				Integer.valueOf(code);
			}catch(NumberFormatException e){
				returnCode=code;
				return returnCode;
			}
			
			returnCode=code;
			
			int _length=returnCode.length();
			
			if(_length==0){
				returnCode="";
			}else{
				
				// Same as formatCode but pads to six digits, e.g. "1" becomes "000001".
				for(int i=0;i<6-_length;i++){
					
					returnCode="0"+returnCode;
				}
			}
			
		}
		
		return returnCode;
		
	}

	public static String formatWhenNull(String str) {
		String newStr = str;
		if (newStr == null || newStr.equals("")) {
			newStr = "";
		}
		return newStr;
	}

	// formatting the given input string to n no. of decimal points
	// input: int,String ; output: String
	public static String formatNdecimalsFromString(int n, String str) {
		String newStr = str;
		if (formatWhenNull(newStr).equals("") || newStr == null) {
			newStr = "";
		} else {
			try {
				// Thousands separators are removed before parsing, e.g. "1,234.5" with n=2 gives
				// "1234.50". Unparseable input is returned unchanged.
				double d = Double.parseDouble(newStr.replace(",", ""));
				newStr = format3decimals(n, d);
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
			}
		}
		return newStr;
	}
	

	public static String formatDaysToExpiryW(String str) {
		String newStr = str;
		try {
			if ("0".equals(newStr)) {
				newStr = "0";
			} else if (newStr == null || newStr.equals("")) {
				newStr = "";
			} 
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}
		return newStr;
	}

	public static String formatnormal(String r) {
		String result = r;
		try{
			// Only a string without any "-" is padded, so negative values come back as "". The
			// padding brings the fraction up to three digits, e.g. "1.2" becomes "1.200" and "7"
			// becomes "7.000". A null argument throws on the first test and is returned as null.
			if (!r.equals("") && r != null && !r.contains("-")) {
				if (r.indexOf(".") < 0) {
					result = result + ".000";
				} else {
					if (r.indexOf(".") + 1 == r.length()) {
						result = result + "000";
					} else if (r.split("\\.")[1].length() == 1) {
						result = result + "00";
					} else if (r.split("\\.")[1].length() == 2) {
						result = result + "0";
					}
				}
			} else {
				result = "";
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Rounding the data and return no decimal point
	 * 
	 * @param data
	 * @return String
	 */
	public static String formatRoundNumber(String data) {

		String temp = "";
		try {
			if (data == null || data.equals("") || data.equals("-")) {
				temp = "";
			} else {
				BigDecimal big =  new BigDecimal(data);
				// ROUND_HALF_UP rounds away from zero on a tie, e.g. "2.5" gives "3" and "-2.5"
				// gives "-3". Invalid input is logged and yields "".
				temp = big.setScale(0,BigDecimal.ROUND_HALF_UP).toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	/**
	 * Rounding the data and return no decimal point
	 * 
	 * @param data
	 * @return String
	 */
	public static String formatRoundNumber0DB(String data) {

		String temp = "";
		try {
			if (data == null || data.equals("") || data.equals("-")) {
				temp = "";
			} else {
				BigDecimal big =  new BigDecimal(data);
				temp = big.setScale(0,BigDecimal.ROUND_HALF_UP).toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}
	
	/**
	 * Rounding the data and return one decimal point
	 * 
	 * @param data
	 * @return String
	 */
	public static String formatRoundNumber1DB(String data) {

		String temp = "";
		try {
			if (data == null || data.equals("") || data.equals("-")) {
				temp = "";
			} else {
				BigDecimal big =  new BigDecimal(data);
				temp = big.setScale(1,BigDecimal.ROUND_HALF_UP).toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("StockFormatter-->formatRoundNumber 1DB", "Exception:" + e);
		}
		return temp;
	}

	/**
	 * Rounding the data and return two decimal point
	 * 
	 * @param data
	 * @return String
	 */
	public static String formatRoundNumber2DB(String data) {

		String temp = "";
		try {
			if (data == null || data.equals("") || data.equals("-")) {
				temp = "";
			} else {
				BigDecimal big =  new BigDecimal(data);
				temp = big.setScale(2,BigDecimal.ROUND_HALF_UP).toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("StockFormatter-->formatRoundNumber 2DB", "Exception:" + e);
		}
		return temp;
	}

	/**
	 * Rounding the data and return Three decimal point
	 * 
	 * @param data
	 * @return String
	 */
	public static String formatRoundNumber3DB(String data) {

		String temp = "";
		try {
			if (data == null || data.equals("") || data.equals("-")) {
				temp = "";
			} else {
				BigDecimal big =  new BigDecimal(data);
				temp = big.setScale(3,BigDecimal.ROUND_HALF_UP).toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("StockFormatter-->formatRoundNumber 3DB", "Exception:" + e);
		}
		return temp;
	}

	// three decimal points, or two when the integer part has more than 3 digits
	public static String formatRoundNumber3DBor2DB(String data) {

		String temp = "";
		try {
			if (data == null || data.equals("") || data.equals("-")) {
				temp = "";
			} else {
				BigDecimal big =  new BigDecimal(data);
				temp = big.setScale(3,BigDecimal.ROUND_HALF_UP).toString();
			}
		
			
			// This checks the integer-part length after rounding to three places, so a minus sign
			// counts as a digit, e.g. "-123.4567" becomes "-123.46" while "123.4567" becomes
			// "123.457".
			if(temp.split("\\.")[0].length() > 3){
				if (data == null || data.equals("") || data.equals("-")) {
					temp = "";
				} else {
					BigDecimal big =  new BigDecimal(data);
					temp = big.setScale(2,BigDecimal.ROUND_HALF_UP).toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("StockFormatter-->formatRoundNumber 3DB", "Exception:" + e);
		}
		return temp;
	}

	
	/**
	 * Rounding the data and return four decimal point
	 * 
	 * @param data
	 * @return String
	 */
	public static String formatRoundNumber4DB(String data) {

		String temp = "";
		try {
			if (data == null || data.equals("") || data.equals("-")) {
				temp = "";
			} else {
				BigDecimal big =  new BigDecimal(data);
				temp = big.setScale(4,BigDecimal.ROUND_HALF_UP).toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("StockFormatter-->formatRoundNumber 4DB", "Exception:" + e);
		}
		return temp;
	}
	/**
	 * Rounding the data towards negative infinity and return no decimal point
	 * 
	 * @param data
	 * @return String
	 */
	public static String formatRoundNumber2Down(String data) {

		String temp = "";
		try {
			if (data == null || data.equals("") || data.equals("-")) {
				temp = "";
			} else {
				BigDecimal big =  new BigDecimal(data);
				// ROUND_FLOOR moves toward negative infinity, e.g. "-1.2" gives "-2" and "1.9"
				// gives "1".
				temp = big.setScale(0,BigDecimal.ROUND_FLOOR).toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("StockFormatter-->formatRoundNumber2Down 2Down", "Exception:" + e);
		}
		return temp;
	}
	public static String formatLogoutIndexOfAOI(String AOITurnover,String AOIVolume,int Decimal){
		String temp = "";
		try{
			
			AOITurnover=AOITurnover.replace(",", "");
			AOIVolume=AOIVolume.replace(",", "");

			
			BigDecimal big1 = new BigDecimal(AOITurnover);
			BigDecimal big2 = new BigDecimal(AOIVolume);
			
			// The result is turnover per unit of volume, rounded to Decimal places, e.g. "1,000" /
			// "3" with Decimal 2 gives "333.33". A zero volume, null or unparseable input yields
			// "".
			temp=big1.divide(big2, Decimal,BigDecimal.ROUND_HALF_UP).toString();
			
			
		}catch(Exception e){
			
			e.printStackTrace();
			
		}
		
		
		return temp;
		
	}

	
	/**
	 * Format a number to a String with n no. of decimal points
	 * 
	 * @param decimalPointNo
	 * @param str
	 * @return String
	 */
	public static String format3decimals(int decimalPointNo, double str) {
		String normPl = "";
		if (normPl == null || normPl.equals("")) {
			// The pattern always has at least one decimal place, so decimalPointNo 0 still shows
			// one digit, e.g. "0.0". With n=3 it becomes "0.000".
			normPl = "0.0";
			for (int i = 1; i < decimalPointNo; i++) {
				normPl += "0";
			}
			df5.applyPattern(normPl);
		}
		// BigDecimal.valueOf(double) uses the shortest decimal form of the value, so ties round
		// half up as written before formatting.
		double db1=BigDecimal.valueOf(str) .setScale(decimalPointNo,BigDecimal.ROUND_HALF_UP).doubleValue();
		return df5.format(db1);
		
	}


	/**
	 * formatting the change in string format, positive values get a "+" sign
	 * 
	 * @param str
	 * @return String
	 */
	public static String formatChg(String str) {
		String newStr = str;
		try {
			if ((newStr == null) || (newStr.equals("")) || newStr.equals("-")) {
				newStr = "";
			} else {
				// Only strictly positive values get "+". Zero and negatives are left as given, and
				// text that does not parse is returned unchanged.
				if (Double.parseDouble(newStr) > 0) {
					newStr = "+" + newStr;
				}
			}
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}
		return newStr;

	}

	/**
	 * formatting the percentage change in string format, positive values get a "+" sign
	 * 
	 * @param str
	 * @return String
	 */
	public static String formatPercentChange(String str) {
		String newStr = str;
		if ((newStr == null) || (newStr.equals("")) || newStr.equals("-")) {
			newStr = "";
		} else {
			try {
				// The percent sign is ignored when testing the sign, but it is kept in the output,
				// e.g. "1.5%" becomes "+1.5%".
				double d = Double.parseDouble(newStr.replaceAll("%", ""));
				if (d > 0) {
					newStr = "+" + newStr;
				}
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
			}
		}
		return newStr;
	}

	public static String formatLogoutPercentChange(String str) {
		String newStr = str;
		if ((newStr == null) || (newStr.equals("")) || newStr.equals("-")) {
			newStr = "";
		} else {
			try {
				// The result is only parsed as a check, so a valid value comes back unchanged with
				// no sign added.
				Double.parseDouble(newStr.replaceAll("%", ""));				
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
			}
		}
		return newStr;
	}
	
	/**
	 * formatting the given input string having large amount of volume
	 * with StringUtil.bigNumVolumeFormatEx1
	 * 
	 * @param str
	 * 
	 */
	public static String formatBigNumVolumeFromString(String str) {
		String newStr = str;
		if (formatWhenNull(newStr).equals("") || newStr == null) {
			newStr = "";
		} else {
			try {
				double d = Double.parseDouble(newStr);
				// The cast truncates toward zero, so any fractional volume is dropped before
				// formatting.
				newStr = StringUtil.bigNumVolumeFormatEx1((long)d);
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
			}
		}
		return newStr;
	}

	// formatting and comparing 2 input strings
	// high & 52whigh
	// input: String,String ; output: boolean
	public static boolean formatAndCompareStockHigh(String high, String q52whigh) {

		try {

			// An empty high always means no new high. An empty 52-week value with a non-empty high
			// fails to parse and also yields false.
			if ((high.equals("") && q52whigh.equals(""))
					|| (high.equals("") && !q52whigh.equals(""))) {
				return false;
			} else {
				String high_s = high.replaceAll(",", "");
				String q52whigh_s = q52whigh.replaceAll(",", "");
				if (Double.parseDouble(high_s) > Double
						.parseDouble(q52whigh_s)) {
					return true;
				} else {
					return false;
				}
			}

		} catch (Exception e) {

			e.printStackTrace();
			return false;
		}

	}

	// formatting and comparing 2 input strings
	// low & 52wlow
	// input: String,String ; output: boolean
	public static boolean formatAndCompareStockLow(String low, String q52wlow) {

		try {

			if ((low.equals("") && q52wlow.equals(""))
					|| (low.equals("") && !q52wlow.equals(""))) {
				return false;
			} else {
				String high_s = low.replaceAll(",", "");
				String q52whigh_s = q52wlow.replaceAll(",", "");
				// This is a strict comparison, so equal values do not count as a new low.
				if (Double.parseDouble(high_s) < Double
						.parseDouble(q52whigh_s)) {
					return true;
				} else {
					return false;
				}
			}

		} catch (Exception e) {

			e.printStackTrace();
			return false;
		}

	}

	// formatting a number string for the Futures chart,
	// whole numbers are returned without a decimal part
	// input: String; output: String
	public static String format4FutrueChart(String srtflat) {
		String NewString = "";
		if (srtflat == null || srtflat.equals("") || srtflat.equals("-")) {
			NewString = "";
		} else {
			double f = Double.valueOf(srtflat);
			// The int cast only matches whole numbers within int range, e.g. "12.0" gives "12" and
			// "12.5" gives "12.5". Unparseable input throws rather than returning "".
			int i = (int) f;
			Double id = Double.valueOf(i);
			if (id.doubleValue() == f) {
				NewString = String.valueOf(i);
			} else {
				NewString = String.valueOf(f);
			}
		}
		return NewString;
	}

	/**
	 * Rounding the data and return ROUND_HALF_UP no decimal point
	 * 
	 * @param data
	 * @return String
	 */
	public static String formatRoundNumberD(String data) {

		String temp = "";
		try {
			if (data == null || data.equals("") || data.equals("-")) {
				temp = "";
			} else {
				BigDecimal big =  new BigDecimal(data);
				temp = big.setScale(0,BigDecimal.ROUND_HALF_UP).toString();
			}
		} catch (Exception e) {
			Log.e("StockFormatter-->formatRoundNumber 0", "Exception:" + e);
		}

		// The sign is added after rounding, so "0.4" rounds to "0" and gets no "+", while "0.6"
		// gives "+1".
		if (temp != null && !temp.equals("") && Double.parseDouble(temp) > 0) {
			temp = "+" + temp;
		}

		return temp;
	}

	/**
	 * Rounding the data and return ROUND_HALF_UP two decimal point
	 * 
	 * @param data
	 * @return String
	 */
	public static String formatRoundNumber2DBD(String data) {

		String temp = "";
		try {
			if (data == null || data.equals("") || data.equals("-")) {
				temp = "";
			} else {
				BigDecimal big = new BigDecimal(data);
				temp = big.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
			}
		} catch (Exception e) {
			Log.e("StockFormatter-->formatRoundNumber 2DB", "Exception:" + e);
		}

		// As above but with two places, e.g. "0.004" gives "0.00" with no sign and "1.005" gives
		// "+1.01".
		if (temp != null && !temp.equals("") && Double.parseDouble(temp) > 0) {
			temp = "+" + temp;
		}

		return temp;
	}
}
