/*
 * Holds one portfolio row for a stock and keeps every price, quantity, value and ratio as a String
 * rather than a number, so callers parse and format them themselves. Each field has a plain getter
 * and setter with no checks or conversion, and recordIndex is the only numeric field.
 */
package com.telvezo.struct;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape, and
 * adding or changing a field alters it.
 */
public class ClientPortfolioStruct implements Serializable {
 
	/**
	 * Unlike every other String field, stockCurrency has no initializer and reads as null until
	 * setStockCurrency is called; it is separate from currency, which starts as "".
	 */
	private String stockCurrency;
	private int recordIndex = 0;
	private String stockCode = "";
	private String stockName = "";
	/**
	 * Numeric-looking fields default to "0", so an unfilled row reads as zero instead of null or
	 * empty, and parsing them as numbers succeeds until a setter stores null or non-numeric text.
	 */
	private String stockOnHand = "0";
	private String currency = "";
	private String lastCloseAvgPrice = "0";
	private String avgPrice = "0";
	private String t1Qty = "0";
	private String lastClosingPrice = "0";
	private String mktValue = "0";
	private String profitLoss = "0";
	private String profitLossPct = "0";
	private String marginValue = "0";
	private String marginRatio = "0";
	private String queuedQty = "0";
	private String qodChange = "0";
	private String nominal = "0";
	/**
	 * The dtdc fields and exchangeCode default to "" rather than "0", so an unset dtdcStockOnHand
	 * fails to parse as a number where an unset stockOnHand parses as zero.
	 */
	private String dtdcStockCode = "";
	private String dtdcStockOnHand = "";
	private String exchangeCode = "";
	
	
	public String getDtdcStockCode() {
		return dtdcStockCode;
	}


	public void setDtdcStockCode(String dtdcStockCode) {
		this.dtdcStockCode = dtdcStockCode;
	}


	public String getDtdcStockOnHand() {
		return dtdcStockOnHand;
	}


	public void setDtdcStockOnHand(String dtdcStockOnHand) {
		this.dtdcStockOnHand = dtdcStockOnHand;
	}


	public int getRecordIndex() {
		return recordIndex;
	}


	public void setRecordIndex(int recordIndex) {
		this.recordIndex = recordIndex;
	}


	public String getStockCode() {
		return stockCode;
	}


	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}


	public String getStockName() {
		return stockName;
	}


	public void setStockName(String stockName) {
		this.stockName = stockName;
	}


	public String getStockOnHand() {
		return stockOnHand;
	}


	public void setStockOnHand(String stockOnHand) {
		this.stockOnHand = stockOnHand;
	}


	public String getCurrency() {
		return currency;
	}


	public void setCurrency(String currency) {
		this.currency = currency;
	}


	public String getLastCloseAvgPrice() {
		return lastCloseAvgPrice;
	}


	public void setLastCloseAvgPrice(String lastCloseAvgPrice) {
		this.lastCloseAvgPrice = lastCloseAvgPrice;
	}


	public String getAvgPrice() {
		return avgPrice;
	}


	public void setAvgPrice(String avgPrice) {
		this.avgPrice = avgPrice;
	}
	
	public String getNominal() {
		return nominal;
	}


	public void setNominal(String nominal) {
		this.nominal = nominal;
	}


	public String getT1Qty() {
		return t1Qty;
	}


	public void setT1Qty(String t1Qty) {
		this.t1Qty = t1Qty;
	}


	public String getLastClosingPrice() {
		return lastClosingPrice;
	}


	public void setLastClosingPrice(String lastClosingPrice) {
		this.lastClosingPrice = lastClosingPrice;
	}


	public String getMktValue() {
		return mktValue;
	}


	public void setMktValue(String mktValue) {
		this.mktValue = mktValue;
	}


	public String getProfitLoss() {
		return profitLoss;
	}


	public void setProfitLoss(String profitLoss) {
		this.profitLoss = profitLoss;
	}


	/**
	 * The getter and setter have a lowercase p after get and set, so code that looks for accessors
	 * named getProfitLossPct or setProfitLossPct will not find them.
	 */
	public String getprofitLossPct() {
		return profitLossPct;
	}


	public void setprofitLossPct(String profitLossPct) {
		this.profitLossPct = profitLossPct;
	}


	public String getMarginValue() {
		return marginValue;
	}


	public void setMarginValue(String marginValue) {
		this.marginValue = marginValue;
	}


	public String getMarginRatio() {
		return marginRatio;
	}


	public void setMarginRatio(String marginRatio) {
		this.marginRatio = marginRatio;
	}


	public String getQueuedQty() {
		return queuedQty;
	}


	public void setQueuedQty(String queuedQty) {
		this.queuedQty = queuedQty;
	}


	public String getStockCurrency() {
		return stockCurrency;
	}


	public void setStockCurrency(String stockCurrency) {
		this.stockCurrency = stockCurrency;
	}


	public String getQodChange() {
		return qodChange;
	}


	public void setQodChange(String qodChange) {
		this.qodChange = qodChange;
	}

    public String getExchangeCode() { return exchangeCode; }

    public void setExchangeCode(String exchangeCode) { this.exchangeCode = exchangeCode; }
}
