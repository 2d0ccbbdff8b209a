/*
 * Holds a stock's names in three languages, its type, its industry code, two py name fields and
 * the highlight ranges for search display. Each language name setter also stores two stripped
 * copies of that name, so the stripped getters stay in step only when names are set through those
 * setters. The two stripping methods remove the same sets of symbols as the ones in
 * BrokerSrchStruct.
 */
package com.talrotia.storage.staticdata;

public class StockInfo {

	private String tcName;
	private String scName;
	private String enName;
	/**
	 * Starts at -1, like the highlight positions, until a value is set.
	 */
	private int type = -1;
	private String industryCode;
	private String pyShortName;
	private String  pyName;
	private String noSpecialSymbolTcName;
	private String noSpecialSymbolEnName;
	private String noSpecialSymbolScName;
	private String noSymbolTcName;
	private String noSymbolEnName;
	private String noSymbolScName;
	private int chHighLightBeginPostion = -1;
	private int enHighLightBeginPostion = -1;
	private int chHighLightEndPostion = -1;
	private int enHighLightEndPostion = -1;
	/**
	 * Stored and returned by reference, so the caller and this object share one array.
	 */
	private int[] chSigleHighLightPostion;
	
	public String getTcName() {
		return tcName;
	}
	/**
	 * The name is stored before stripping, so a null name is kept but then throws
	 * NullPointerException in removeNotNeedSymbol. For example, "A-B Co." gives "ABCo" for both
	 * stripped copies.
	 */
	public void setTcName(String tcName) {
		this.tcName = tcName;
		setNoSpecialSymbolTcName(removeNotNeedSymbol(tcName));
		noSymbolTcName = removeAllSymbol(tcName);
	}
	public String getScName() {
		return scName;
	}
	public void setScName(String scName) {
		this.scName = scName;
		setNoSpecialSymbolScName(removeNotNeedSymbol(scName));
		noSymbolScName = removeAllSymbol(scName);
	}
	public String getEnName() {
		return enName;
	}
	public void setEnName(String enName) {
		this.enName = enName;
		setNoSpecialSymbolEnName(removeNotNeedSymbol(enName));
		noSymbolEnName = removeAllSymbol(enName);
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getIndustryCode() {
		return industryCode;
	}
	public void setIndustryCode(String industryCode) {
		this.industryCode = industryCode;
	}
	public String getPyName() {
		return pyName;
	}
	public void setPyName(String pyName) {
		this.pyName = pyName;
	}
	public String getPyShortName() {
		return pyShortName;
	}
	public void setPyShortName(String pyShortName) {
		this.pyShortName = pyShortName;
	}
	public int getEnHighLightEndPostion() {
		return enHighLightEndPostion;
	}
	public void setEnHighLightEndPostion(int enHighLightEndPostion) {
		this.enHighLightEndPostion = enHighLightEndPostion;
	}
	public int getEnHighLightBeginPostion() {
		return enHighLightBeginPostion;
	}
	public void setEnHighLightBeginPostion(int enHighLightBeginPostion) {
		this.enHighLightBeginPostion = enHighLightBeginPostion;
	}
	public int getChHighLightBeginPostion() {
		return chHighLightBeginPostion;
	}
	public void setChHighLightBeginPostion(int highLightBeginPostion) {
		this.chHighLightBeginPostion = highLightBeginPostion;
	}
	public int getChHighLightEndPostion() {
		return chHighLightEndPostion;
	}
	public void setChHighLightEndPostion(int highLightEndPostion) {
		this.chHighLightEndPostion = highLightEndPostion;
	}
	public int[] getChSigleHighLightPostion() {
		return chSigleHighLightPostion;
	}
	public void setChSigleHighLightPostion(int[] chSigleHighLightPostion) {
		this.chSigleHighLightPostion = chSigleHighLightPostion;
	}
	public String getNoSpecialSymbolTcName() {
		return noSpecialSymbolTcName;
	}
	public void setNoSpecialSymbolTcName(String noSpecialSymbolTcName) {
		this.noSpecialSymbolTcName = noSpecialSymbolTcName;
	}
	public String getNoSpecialSymbolEnName() {
		return noSpecialSymbolEnName;
	}
	public void setNoSpecialSymbolEnName(String noSpecialSymbolEnName) {
		this.noSpecialSymbolEnName = noSpecialSymbolEnName;
	}
	public String getNoSpecialSymbolScName() {
		return noSpecialSymbolScName;
	}
	public void setNoSpecialSymbolScName(String noSpecialSymbolScName) {
		this.noSpecialSymbolScName = noSpecialSymbolScName;
	}
	public String getNoSymbolTcName() {
		return noSymbolTcName;
	}
	public String getNoSymbolEnName() {
		return noSymbolEnName;
	}
	public String getNoSymbolScName() {
		return noSymbolScName;
	}
	
	
	/**
	 * Removes each listed entry with literal replace. For example, "1/2 + 3" becomes "123".
	 */
	public String removeNotNeedSymbol(String text){
		String symbolString = "/,*,+,-, , ,.";
		String[] symbol = symbolString.split(",");
		for(String single : symbol){
			text = text.replace(single, "");
		}
		return text;
	}
	
	/**
	 * Uses the same loop with a wider set. For example, "X (Y)!" becomes "XY".
	 */
	public String removeAllSymbol(String text){
		String symbolString = "/,*,+,-, ,.,!,@,#,%,^,&,（,）,<,>,?,：,“,‘,{,},_,',﹒,(,),\"" ;
		String[] symbol = symbolString.split(",");
		for(String single : symbol){
			text = text.replace(single, "");
		}
		return text;
	}
	
}
