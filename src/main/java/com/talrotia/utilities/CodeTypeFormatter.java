/*
 * Maps a security type string to SEC_TYPE_WARR when it contains WAR_OTHER, CALL or PUT, to
 * SEC_TYPE_CBBC for BULL or BEAR, and to SEC_TYPE_STOCK otherwise; warrant words are checked
 * first, so a value containing both CALL and BULL yields 1.
 */
package com.talrotia.utilities;

public class CodeTypeFormatter {
	public final int SEC_TYPE_STOCK =0;
	public final int SEC_TYPE_WARR =1;
	public final int SEC_TYPE_CBBC =2;

    public int formatData(String value) {
  	  if (value.contains("WAR_OTHER") || value.contains("CALL") || value.contains("PUT")) {
  		  return SEC_TYPE_WARR;
  	  } else if (value.contains("BULL") || value.contains("BEAR")) {
  		  return SEC_TYPE_CBBC;
  	  } else {
  		  return SEC_TYPE_STOCK;
  	  }
    }
}
