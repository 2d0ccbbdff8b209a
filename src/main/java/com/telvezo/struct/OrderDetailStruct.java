/*
 * Mutable holder for the details of one order, with fields for order totals and for a single trade
 * side by side. Each field starts at a fixed default: an empty string, zero, or null for the trade
 * list. Each getter and setter pair returns or stores the value with no validation, conversion or
 * dependency on other fields. Prices and the amount are doubles, quantities and record counters
 * are ints, and times, codes and references stay as unparsed strings.
 */
package com.telvezo.struct;

import java.util.HashMap;
import java.util.List;

public class OrderDetailStruct {
	/**
	 * String fields start as "" so a field that was never set reads as empty rather than null,
	 * though any setter can still store null.
	 */
	private String errorCode = "";
	private String returnCode = "";
	private String refNumber = "";
	private String orderType = "";
	private String stockCode = "";
	private String stockName = "";
	/**
	 * Prices are plain doubles defaulting to 0, so fractional values carry binary floating-point
	 * rounding and no scale or currency is attached.
	 */
	private double orderPrice = 0;
	private int orderQty = 0;
	private double avgExePrice = 0;
	private int exeQty = 0;
	private String status = "";
	private String queueType = "";
	private String orderDatetime = "";
	private String stockCcy = "";
	/**
	 * totalRecord and recordIndex are independent ints; nothing here keeps the index below the
	 * total or at least zero.
	 */
	private int totalRecord = 0;
	private int recordIndex = 0;
	private double exePrice = 0;
	private int tradeQty = 0;

	private String exeTime = "";
	private String tradeRef = "";
	private double amount = 0;
	private int modifyQty = 0;
	private String holdReleaseCondition = "";
	private String remark = "";
	private String exchangeCode = "";
	/**
	 * Stays null until setTradeList is called, so readers must handle a null list as well as an
	 * empty one.
	 */
	private List<HashMap<String, String>> tradeList;

	public String getReturnCode() {
		return returnCode;
	}
	public void setReturnCode(String inPara) {
		returnCode = inPara;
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
	public double getOrderPrice() {
		return orderPrice;
	}
	public void setOrderPrice(double inPara) {
		orderPrice = inPara;
	}
	public int getOrderQty() {
		return orderQty;
	}
	public void setOrderQty(int inPara) {
		orderQty = inPara;
	}
	public double getAvgExePrice() {
		return avgExePrice;
	}
	public void setAvgExePrice(double inPara) {
		avgExePrice = inPara;
	}
	public int getExeQty() {
		return exeQty;
	}
	public void setExeQty(int inPara) {
		exeQty = inPara;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String inPara) {
		status = inPara;
	}
	public String getQueueType() {
		return queueType;
	}
	public void setQueueType(String inPara) {
		queueType = inPara;
	}
	public String getOrderDatetime() {
		return orderDatetime;
	}
	public void setOrderDatetime(String inPara) {
		orderDatetime = inPara;
	}
	public String getStockCcy() {
		return stockCcy;
	}
	public void setStockCcy(String inPara) {
		stockCcy = inPara;
	}
	public int getTotalRecord() {
		return totalRecord;
	}
	public void setTotalRecord(int inPara) {
		totalRecord = inPara;
	}
	public int getRecordIndex() {
		return recordIndex;
	}
	public void setRecordIndex(int inPara) {
		recordIndex = inPara;
	}
	public double getExePrice() {
		return exePrice;
	}
	public void setExePrice(double inPara) {
		exePrice = inPara;
	}
	public int getTradeQty() {
		return tradeQty;
	}
	public void setTradeQty(int inPara) {
		tradeQty = inPara;
	}
	public String getExeTime() {
		return exeTime;
	}
	public void setExeTime(String inPara) {
		exeTime = inPara;
	}
	public String getTradeRef() {
		return tradeRef;
	}
	public void setTradeRef(String inPara) {
		tradeRef = inPara;
	}
	public double getAmount() {
		return amount;
	}
	public void setAmount(double inPara) {
		amount = inPara;
	}
	public int getModifyQty() {
		return modifyQty;
	}
	public void setModifyQty(int inPara) {
		modifyQty = inPara;
	}

	public String getHoldReleaseCondition() {
		return holdReleaseCondition;
	}
	public void setHoldReleaseCondition(String inPara) {
		holdReleaseCondition = inPara;
	}
	public void setRefNumber(String newRefNumber) {
		this.refNumber = newRefNumber;
	}
	public String getRefNumber() {
		return refNumber;
	}
	public void setErrorCode(String newErrorCode) {
		this.errorCode = newErrorCode;
	}
	public String getErrorCode() {
		return errorCode;
	}
	/**
	 * Returns the stored list reference itself, so changes made through it are seen by this object
	 * and by anyone else holding the same list.
	 */
	public List<HashMap<String, String>> getTradeList() {
		return tradeList;
	}
	/**
	 * Keeps the caller's reference rather than a copy, so later changes to that list show through
	 * getTradeList.
	 */
	public void setTradeList(List<HashMap<String, String>> tradeList) {
		this.tradeList = tradeList;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getExchangeCode() {
		return exchangeCode;
	}
	public void setExchangeCode(String exchangeCode) {
		this.exchangeCode = exchangeCode;
	}
}
