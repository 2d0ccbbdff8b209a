/*
 * Master record for one index, ordered by position through compareTo or by name or underlying
 * stock code through the nested comparators. The full-name setters split a "code - name" string on
 * " - ". The second part becomes the short name for that language, and the first part fills
 * displayCode if it is still empty. Language-dependent getters choose between fields through
 * MQS.checkLan.
 */
package com.talrotia.storage.staticdata;

import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;

import java.util.Comparator;

/**
 * Store the index base info.. master data..
 *
 */
public class IndexBaseInfo implements Comparable<Object> {

	/**
	 * Separator used by split in the full-name setters and expected inside the full names. It
	 * contains no regex metacharacters, so split treats it literally.
	 */
	private static final String SpererateString = " - ";
	
	/**
	 * Defaults to 0 so that SortByStockCode can unbox it. Setting it to null would make that
	 * comparator throw NullPointerException.
	 */
	Integer underlyingStockCode=0;
	String level;
	
	public Integer getUnderlyingStockCode() {
		return underlyingStockCode;
	}

	public void setUnderlyingStockCode(Integer underlyingStockCode) {
		this.underlyingStockCode = underlyingStockCode;
	}

	String code;
	String enName="";
	String tcName;
	String scName;
	String position;
	String fullEnName = null;
	String fullTcName = null;
	String fullScName = null;
	String displayCode="";
	
	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}
	
	public String getShowCode(){
		// Strips a leading "HSIS." or "S&P." prefix. For example, "HSIS.HSI" gives "HSI" and
		// "S&P.500" gives "500". Other codes pass through, and a null code gives null.
		return code!=null?code.startsWith("HSIS.")?code.substring(5):code.startsWith("S&P.")?code.substring(4):code:null;
	}
	
	/** 
	 * @return for AHFT only 
	 * e.g. 17972 HSCEI - HSCEI FUT (Mar 11) to HSCEI
	 */
	public String getAHFTDispCode(){
		// Only code is null-checked, while fullTcName is what gets split. If the part before " - "
		// has exactly two space-separated words, the second is returned. Otherwise the whole first
		// part is returned, and null if there is no " - ".
		if(code!=null){
			String[] names = fullTcName.split(" - ");
			if(names.length>=2){
				String[] codeFNames = names[0].split(" ");
				return codeFNames.length == 2 ? codeFNames[1] : names[0];
			}
		}
		return null;
	}
	
	/**
	 * @param code
	 *            the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * @return the enName
	 */
	public String getEnName() {
		return enName;
	}

	/**
	 * @param enName
	 *            the enName to set
	 */
	public void setEnName(String enName) {
		this.enName = enName;
	}

	/**
	 * @return the tcName
	 */
	public String getTcName() {
		return tcName;
	}

	/**
	 * @param tcName
	 *            the tcName to set
	 */
	public void setTcName(String tcName) {
		this.tcName = tcName;
	}

	public String getScName() {
		return scName;
	}

	public void setScName(String scName) {
		this.scName = scName;
	}

	@Override
	public String toString() {
		// Appends each field with a label in a fixed order and ends with a newline. Null fields
		// print as "null".
		String printString = "";

		{
			printString += "level: " + level;
		}

		{
			printString = printString + " ,code: " + code;
		}

		{
			printString = printString + " ,enName: " + enName;
		}

		{
			printString = printString + " ,tcName: " + tcName;
		}

		{
			printString = printString + " ,scName: " + scName;
		}

		{
			printString = printString + " ,position: " + position;
		}

		{
			printString = printString + " ,SpererateString: "
					+ SpererateString;
		}
		{
			printString = printString + " ,fullEnName: " + fullEnName;
		}
		{
			printString = printString + " ,fullTcName: " + fullTcName;
		}
		{
			printString = printString + " ,fullScName: " + fullScName;
		}
		
		{
			printString = printString + " ,underlyingStockCode: " + underlyingStockCode;
		}
		printString = printString + "\n";
		return printString;
	}

	/**
	 * @return the position
	 */
	public String getPosition() {
		return position;
	}

	/**
	 * @param position
	 *            the position to set
	 */
	public void setPosition(String position) {
		this.position = position;
	}

	/**
	 * Get the name of the index base info object in the current language..
	 * falls back to the English name when the tc / sc name is empty
	 * 
	 * @return
	 */
	public String getName() {
		String globalLan = com.talrotia.global.SettingHandler.globalLan;
		String finalName =  getEnName();

		// The tc and sc checks are separate ifs, so both run. A null or empty localized name keeps
		// the English name.
		if (MQS.checkLan("tc")) {
			String name = getTcName();
			if (name != null && name.length() > 0) {
				finalName = getTcName();
			}
		}
		if (MQS.checkLan("sc")) {
			String name = getScName();
			if (name != null && name.length() > 0) {
				finalName = getScName();
			}
		}
		
		return finalName;
	}

	@Override
	public boolean equals(Object obj) {
		boolean ret = false;

		if (obj instanceof IndexBaseInfo) {
			IndexBaseInfo target = (IndexBaseInfo) obj;

			// Two objects are equal when their codes match, and two null codes also count as
			// equal. Every other field is ignored.
			if (this.code == null ? target.code == null : this.code.equals(target.code)) {
				ret = true;
			} else {
				ret = false;
			}

		}

		return ret;
	}

	public String getFullName() {

		String fullName = "";

		// Checks sc first, then tc, then en. It returns "" if none matches, and null if the chosen
		// full-name field was never set.
		if (MQS.checkLan("sc")) {
			fullName = fullScName;
		} else if (MQS.checkLan("tc")) {
			fullName = fullTcName;
		} else if (MQS.checkLan("en")) {
			fullName = fullEnName;
		}

		return fullName;
	}

	public String getFullEnName() {
		return fullEnName;
	}

	/**
	 * For example, "HSI - Hang Seng Index" sets enName to "Hang Seng Index" and, if displayCode is
	 * still empty, sets displayCode to "HSI". Parts after the second are dropped. Whichever
	 * full-name setter splits first fixes displayCode.
	 */
	public void setFullEnName(String fullEnName) {
		this.fullEnName = fullEnName;
		this.enName = this.fullEnName;
		if (this.fullEnName != null) {
			String[] names = this.fullEnName.split(SpererateString);
			if (names.length >= 2) {
				this.enName = names[1];
				if(displayCode == null || displayCode.length()<1)
					displayCode =  names[0];
			}
		}
	}

	public String getFullTcName() {
		return fullTcName;
	}

	public void setFullTcName(String fullTcName) {
		this.fullTcName = fullTcName;
		this.tcName = this.fullTcName;
		if (this.fullTcName != null) {
			String[] names = this.fullTcName.split(SpererateString);
			if (names.length >= 2) {
				this.tcName = names[1];
				if(displayCode == null || displayCode.length()<1)
					displayCode =  names[0];
			}
		}
	}

	public String getFullScName() {
		return fullScName;
	}

	public String getDisplayCode() {
		return displayCode;
	}

	public void setFullScName(String fullScName) {
		this.fullScName = fullScName;
		this.scName = this.fullScName;
		if (this.fullScName != null) {
			String[] names = this.fullScName.split(SpererateString);
			if (names.length >= 2) {
				this.scName = names[1];
				if(displayCode == null || displayCode.length()<1)
					displayCode =  names[0];
			}
		}
	}

	@Override
	public int compareTo(Object another) {
		// A position that is null or cannot be parsed counts as 0. For example, "3" against "abc"
		// compares 3 with 0 and gives a positive result. An argument that is not an IndexBaseInfo
		// throws ClassCastException.
		IndexBaseInfo obj = (IndexBaseInfo) another;

		Integer thisSeq = 0, anotherSeq = 0;
		try {
			thisSeq = Integer.parseInt(position);
		} catch (Exception e) {
			thisSeq = 0;
		}

		try {
			anotherSeq = Integer.parseInt(obj.getPosition());
		} catch (Exception e) {
			anotherSeq = 0;
		}

		return thisSeq.compareTo(anotherSeq);
	}

	public static class SortByEnName implements Comparator<Object> {

		@Override
		public int compare(Object obj1, Object obj2) {

			IndexBaseInfo obj1Name = (IndexBaseInfo) obj1;
			IndexBaseInfo obj2Name = (IndexBaseInfo) obj2;

			// When the first English name is null, the result is -1 whatever the second is. When
			// only the second is null, String.compareTo throws NullPointerException.
			int ret = -1;

			if (obj1Name.getEnName() != null) {
				ret = obj1Name.getEnName().compareTo(obj2Name.getEnName());
			}

			return ret;
		}
	}
	
	public static class SortByStockCode implements Comparator<Object> {

		@Override
		public int compare(Object obj1, Object obj2) {
			IndexBaseInfo indBase1 = (IndexBaseInfo) obj1;
			IndexBaseInfo indBase2 = (IndexBaseInfo) obj2;

			int ret = 0;
			
			Integer code1 = indBase1.getUnderlyingStockCode();
			Integer code2 = indBase2.getUnderlyingStockCode();
			
			ret = code1.compareTo(code2);
			
			return ret;
		}

	}

}
