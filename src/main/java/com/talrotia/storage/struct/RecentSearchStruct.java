/*
 * Holds one searched stock's fields, each as the raw string it was set with and null until its
 * setter runs. Nothing is parsed or checked, so callers must convert values such as nominal, bid
 * or chgPer themselves, and each getter returns exactly what its setter last stored.
 */
package com.talrotia.storage.struct;

/**
 * Per-stock snapshot of a searched code (names, board lot, currency, spread and quote type, last prices), all raw strings.
 */
public class RecentSearchStruct {
	/**
	 * These fields have package access, so classes in this package can read or fill them without
	 * the accessors.
	 */
	String code;
	String name;
	/**
	 * name_tc, name_sc and name_eng are separate from name; nothing here fills one from another,
	 * so each must be set on its own.
	 */
	String name_tc;
	String name_sc;
	String name_eng;
	String boardLot;
	String currency;
	String spreadType;
	/**
	 * quoteType and spreadType are not checked or mapped here.
	 */
	String quoteType;
	/**
	 * The price fields from nominal to chgPer stay strings, so an empty or non-numeric value is
	 * stored as it is and only fails where a caller parses it.
	 */
	String nominal;
	String bid;
	String ask;
	String chg;
	String chgPer;
	String timestamp;
	String quoteCount;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName_tc() {
		return name_tc;
	}

	public void setName_tc(String name_tc) {
		this.name_tc = name_tc;
	}

	public String getName_sc() {
		return name_sc;
	}

	public void setName_sc(String name_sc) {
		this.name_sc = name_sc;
	}

	public String getName_eng() {
		return name_eng;
	}

	public void setName_eng(String name_eng) {
		this.name_eng = name_eng;
	}

	public String getBoardLot() {
		return boardLot;
	}

	public void setBoardLot(String boardLot) {
		this.boardLot = boardLot;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getSpreadType() {
		return spreadType;
	}

	public void setSpreadType(String spreadType) {
		this.spreadType = spreadType;
	}

	public String getQuoteType() {
		return quoteType;
	}

	public void setQuoteType(String quoteType) {
		this.quoteType = quoteType;
	}

	public String getNominal() {
		return nominal;
	}

	public void setNominal(String nominal) {
		this.nominal = nominal;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getAsk() {
		return ask;
	}

	public void setAsk(String ask) {
		this.ask = ask;
	}

	public String getChg() {
		return chg;
	}

	public void setChg(String chg) {
		this.chg = chg;
	}

	public String getChgPer() {
		return chgPer;
	}

	public void setChgPer(String chgPer) {
		this.chgPer = chgPer;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getQuoteCount() {
		return quoteCount;
	}

	public void setQuoteCount(String quoteCount) {
		this.quoteCount = quoteCount;
	}
}
