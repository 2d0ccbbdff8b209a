/*
 * Plain holder for one trade-history row. The execution price and trade quantity are kept as
 * strings that default to "0", and the other text fields default to "". Each getter and setter
 * pair stores or returns values with no parsing or checks, so callers must parse the numbers and
 * handle any null they set.
 */
package com.telvezo.struct;

public class TradeHistStruct {
	private int recordIndex = 0;
	private String orderType = "";
	private String stockCode = "";
	private String stockName = "";
	/**
	 * Unlike the double in OrderDetailStruct, the execution price is kept as text, so its format
	 * is whatever the setter was given.
	 */
	private String exePrice = "0";
	/**
	 * The quantity is also text, defaulting to "0"; it must be parsed before any arithmetic.
	 */
	private String tradeQty = "0";
	private String orderDatetime = "";
	private String exeTime = "";
	private String refNumber = "";
	private String tradeRef = "";
	private String exchangeCode = "";

	public int getRecordIndex() {
		return recordIndex;
	}
	public void setRecordIndex(int inPara) {
		recordIndex = inPara;
	}
	public String getOrderType() {
		return orderType;
	}
	public void setOrderType(String inPara) {
		orderType = inPara;
	}
	public String getStockCode() {
		return stockCode;
	}
	public void setStockCode(String inPara) {
		stockCode = inPara;
	}
	public String getStockName() {
		return stockName;
	}
	public void setStockName(String inPara) {
		stockName = inPara;
	}
	public String getExePrice() {
		return exePrice;
	}
	public void setExePrice(String inPara) {
		exePrice = inPara;
	}
	public String getTradeQty() {
		return tradeQty;
	}
	public void setTradeQty(String inPara) {
		tradeQty = inPara;
	}
	public String getOrderDatetime() {
		return orderDatetime;
	}
	public void setOrderDatetime(String inPara) {
		orderDatetime = inPara;
	}
	public String getExeTime() {
		return exeTime;
	}
	public void setExeTime(String inPara) {
		exeTime = inPara;
	}
	public String getRefNumber() {
		return refNumber;
	}
	public void setRefNumber(String inPara) {
		refNumber = inPara;
	}
	public String getTradeRef() {
		return tradeRef;
	}
	public void setTradeRef(String inPara) {
		tradeRef = inPara;
	}
	public String getExchangeCode() {
		return exchangeCode;
	}
	public void setExchangeCode(String exchangeCode) {
		this.exchangeCode = exchangeCode;
	}
}
