/*
 * Static string validators: the is* methods return booleans, while the validate* methods return 0
 * for valid input, 1 for empty input allowed by allowEmpty or a zero value under zeroEquualsEmpty,
 * and -1 for null or invalid input.
 */
package com.talrotia.utilities;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckUtil {
	
	/**
	 * Whitespace-only text counts as empty.
	 */
	public static boolean isNullOrEmpty(String value) {
		return value == null || value.trim().equals("");
	}
	
	/**
	 * The pattern takes an optional sign followed by any run of digits and dots, so "+12.5"
	 * matches and "1e3" does not. isDouble uses the same pattern.
	 */
	public static boolean isNumeric(String value){
		if(value != null && !value.equals("")){
			Pattern pattern = Pattern.compile("^[-\\+]?[.\\d]*$");
			Matcher isNum = pattern.matcher(value);
			if( isNum.matches() ){
				return true;
			} 
		}
	    return false;   
	}

	/**
	 * An optional sign followed by digits, with no length or range check, so "+42" passes and
	 * "4.2" fails.
	 */
	public static boolean isInteger(String value){
		if(value != null && !value.equals("")){
			Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
			return pattern.matcher(value).matches();
		} else {
			return false;
		}
	}

	public static boolean isDouble(String value){
		if(value != null && !value.equals("")){
			Pattern pattern = Pattern.compile("^[-\\+]?[.\\d]*$");
			return pattern.matcher(value).matches();
		} else {
			return false;
		}
	}

	/**
	 * One to five digits after a null or blank check, so "12345" passes, while "123456" and " 12"
	 * fail because matches needs the whole string to fit.
	 */
	public static boolean validateCode(String codeStr) {
		return !(codeStr == null || codeStr.trim().equals(""))
				&& codeStr.matches("[0-9](\\d){0,4}");
	}
	
	/**
	 * Accepts day/month/four-digit year with optional leading zeros; the day is checked only as 1
	 * to 31 and the month as 1 to 12.
	 */
	public static int validateDate(String value, boolean allowEmpty){
		if(value != null){
			if(allowEmpty && value.equals("")){
				return 1;
			}
			if(value.matches("((0?[1-9]{1})|([1-2]\\d)|(3(0|1)))/((0?[1-9])|(1[0-2]))/(\\d{4})"))
				return 0;
			else
				return -1;
		}
		else
			return -1;
	}
	/**
	 * Digits with at most three decimals. With zeroEquualsEmpty, a value parsing to zero returns
	 * 1, so "0.000" gives 1, while "1.2345" gives -1.
	 */
	public static int validateDouble(String value, boolean allowEmpty, boolean allowNegative, boolean zeroEquualsEmpty){
		if(value != null){
			if(allowEmpty && value.equals("")){
				return 1;
			}
			if(allowNegative){
				if(value.matches("(-)?\\d+(\\.(\\d){1,3})?")){
					if (zeroEquualsEmpty) {
						double d = Double.parseDouble(value);
						return d!=0 ? 0 : 1;
					}
					return 0;
				} else
					return -1;
			} else {
				if(value.matches("\\d+(\\.(\\d){1,3})?")){
					if (zeroEquualsEmpty) {
						double d = Double.parseDouble(value);
						return d!=0? 0 : 1;
					}
					return 0;
				} else
					return -1;
			}
		}
		else
			return -1;
	}
	/**
	 * Whole numbers only. The length cap of 20 covers a sign plus 19 digits, and fitsLong then
	 * rejects anything outside the long range. With zeroEquualsEmpty, "0" and "-0" return 1.
	 */
	public static int validateLong(String value, boolean allowEmpty, boolean allowNegative, boolean zeroEquualsEmpty){
		if(value != null){
			if(allowEmpty && value.equals("")){
				return 1;
			}
			if(allowNegative){
				// A length of 20 digits can still exceed the long range, for example
				// "99999999999999999999". Such a value is rejected as invalid.
				if(value.matches("(-)?\\d+") && value.length()<=20 && fitsLong(value)){
					if (zeroEquualsEmpty) {
						long d = Long.parseLong(value);
						return d!=0 ? 0 : 1;
					}
					return 0;
				} else
					return -1;
			} else {
				if(value.matches("\\d+") && value.length()<=20 && fitsLong(value)){
					if (zeroEquualsEmpty) {
						long d = Long.parseLong(value);
						return d!=0? 0 : 1;
					}
					return 0;
				} else
					return -1;
			}
		}
		else
			return -1;
	}

	public static int validateLong(String value, boolean allowEmpty, boolean allowNegative){
		return validateLong(value, allowEmpty, allowNegative,false);
	}

	/**
	 * Long.parseLong throws NumberFormatException when a value is out of range, so
	 * "9223372036854775808" gives false.
	 */
	private static boolean fitsLong(String value) {
		try {
			Long.parseLong(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static int validateDouble(String value, boolean allowEmpty, boolean allowNegative){
		return validateDouble(value, allowEmpty, allowNegative,false);
	}
}
