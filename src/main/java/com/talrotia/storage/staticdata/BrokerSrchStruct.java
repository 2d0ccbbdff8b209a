/*
 * Holds one broker's code, three language names, region, a broker string array and highlight
 * ranges for search display. The name getters pick a name through MQS.checkLan. The
 * symbol-stripped name getters rebuild their result from the stored name on every call through
 * removeNotNeedSymbol or removeAllSymbol, store it in the matching field, and return it. Those
 * fields therefore hold whatever the last such call produced.
 */
package com.talrotia.storage.staticdata;

import com.talrotia.global.MQS;

public class BrokerSrchStruct {

	private int[] singleChPos;
	private String code;
	private String engName;
	private String scName;
	private String tcName;
	private String region;

	private String noAllSymbolBrokerTcName;
	private String noAllSymbolBrokerScName;
	private String noAllSymbolBrokerEngName;

	private String noSpecialSymbolBrokerTcName;
	private String noSpecialSymbolBrokerScName;
	private String noSpecialSymbolBrokerEngName;

	private String[] brokers;

	/**
	 * The four highlight positions start at -1, which marks that no match range has been set yet.
	 */
	private int ChHighLightBeginPos = -1;
	private int ChHighLightEndPos = -1;
	private int EnHighLightBeginPos = -1;
	private int EnHighLightEndPos = -1;

	public int[] getSingleChPos() {
		return singleChPos;
	}

	public void setSingleChPos(int[] singleChPos) {
		this.singleChPos = singleChPos;
	}

	public String getBrokerCode() {
		return code;
	}

	/**
	 * Checks tc, then sc, then en. If none of them matches, the initial literal is returned as is.
	 * A null name for the matched language is turned into an empty string.
	 */
	public String getBrokerName() {

		String name = "test get broker name";

		if (MQS.checkLan("tc")) {
			name = tcName;
		} else if (MQS.checkLan("sc")) {
			name = scName;
		} else if (MQS.checkLan("en")) {
			name = engName;
		}

		if (name == null) {
			name = "";
		}

		return name;
	}

	/**
	 * Uses the same checks as getBrokerName, but the en branch also picks tcName. So under any of
	 * the three checked languages, the result is the traditional-name field, or "" if it is null.
	 */
	public String getBrokerChiName() {
		String name = "test get broker name";

		if (MQS.checkLan("tc")) {
			name = tcName;
		} else if (MQS.checkLan("sc")) {
			name = scName;
		} else if (MQS.checkLan("en")) {
			name = tcName;
		}

		if (name == null) {
			name = "";
		}

		return name;
	}

	public String getBrokerEngName() {
		return engName;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getEngName() {
		return engName;
	}

	public void setEngName(String engName) {
		this.engName = engName;

	}

	public String getScName() {
		return scName;
	}

	public void setScName(String scName) {
		this.scName = scName;

	}

	public String getTcName() {
		return tcName;
	}

	public void setTcName(String tcName) {
		this.tcName = tcName;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String[] getBrokerss() {
		return brokers;
	}

	public void setBrokersStrings(String[] brokers) {
		this.brokers = brokers;
	}

	/**
	 * Recomputed from scName on each call. A null scName throws NullPointerException inside
	 * removeAllSymbol when replace is called on it.
	 */
	public String getnoAllSymbolBrokerScName() {
		noAllSymbolBrokerScName = removeAllSymbol(scName);
		return noAllSymbolBrokerScName;
	}

	public String getNoAllSymbolBrokerEngName() {
		noAllSymbolBrokerEngName = removeAllSymbol(getBrokerEngName());
		return noAllSymbolBrokerEngName;
	}

	public String getnoSpecialSymbolBrokerScName() {
		noSpecialSymbolBrokerScName = removeNotNeedSymbol(scName);
		return noSpecialSymbolBrokerScName;
	}

	public String getNoSpecialSymbolBrokerEngName() {
		noSpecialSymbolBrokerEngName = removeNotNeedSymbol(getBrokerEngName());
		return noSpecialSymbolBrokerEngName;
	}

	/**
	 * Each comma-separated entry is removed in turn with literal String.replace, so entries are
	 * not regular expressions. For example, "A-B 1.0" becomes "AB10". A comma itself can never be
	 * removed, since it is the separator.
	 */
	public String removeNotNeedSymbol(String text) {
		String symbolString = "/,*,+,-, , ,.";
		String[] symbol = symbolString.split(",");
		for (String single : symbol) {
			text = text.replace(single, "");
		}
		return text;
	}

	/**
	 * Uses the same literal replace loop as removeNotNeedSymbol, but with a wider set that adds
	 * punctuation, brackets in both widths, quotes and underscore. For example, "Tai (HK)_1"
	 * becomes "TaiHK1".
	 */
	public String removeAllSymbol(String text) {
		String symbolString = "/,*,+,-, ,.,!,@,#,%,^,&,（,）,<,>,?,：,“,‘,{,},_,',﹒,(,),\"" ;
		String[] symbol = symbolString.split(",");
		for (String single : symbol) {
			text = text.replace(single, "");
		}
		return text;
	}

	public int getEnHighLightBeginPos() {
		return EnHighLightBeginPos;
	}

	public void setEnHighLightBeginPos(int enHighLightBeginPos) {
		EnHighLightBeginPos = enHighLightBeginPos;
	}

	public int getEnHighLightEndPos() {
		return EnHighLightEndPos;
	}

	public void setEnHighLightEndPos(int enHighLightEndPos) {
		EnHighLightEndPos = enHighLightEndPos;
	}

	public int getChHighLightBeginPos() {
		return ChHighLightBeginPos;
	}

	public void setChHighLightBeginPos(int chHighLightBeginPos) {
		ChHighLightBeginPos = chHighLightBeginPos;
	}

	public int getChHighLightEndPos() {
		return ChHighLightEndPos;
	}

	public void setChHighLightEndPos(int chHighLightEndPos) {
		ChHighLightEndPos = chHighLightEndPos;
	}

	public String getNoAllSymbolBrokerTcName() {
		noAllSymbolBrokerTcName = removeAllSymbol(tcName);
		return noAllSymbolBrokerTcName;
	}

	public String getNoSpecialSymbolBrokerTcName() {
		noSpecialSymbolBrokerTcName = removeNotNeedSymbol(tcName);
		return noSpecialSymbolBrokerTcName;
	}

}
