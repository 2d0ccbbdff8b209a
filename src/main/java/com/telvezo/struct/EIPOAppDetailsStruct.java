/*
 * Holds the details of one stock application as plain fields with getters and setters and no logic
 * beyond storing values. It carries the same kind of data as IPOApplicationStruct but keeps
 * quantities, amounts, fees, rates and ratios as doubles instead of Strings. It has no request id,
 * ipo id, creation date or rebate rate.
 */
package com.telvezo.struct;

import java.io.Serializable;

public class EIPOAppDetailsStruct implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * No field has an initializer, so Strings start as null and doubles as 0.0; an unset amount
	 * therefore cannot be told apart from a real zero.
	 */
	private String stockCode;
	private String stockNameEn;
	/**
	 * The three name variants and the three remark variants sit side by side with no selector
	 * method here, so the caller chooses which one to read, unlike IPOApplicationStruct, whose
	 * getStockName picks one from a global setting.
	 */
	private String stockNameCn;
	private String stockNameTw;
	private String stockCcy;
	private double quantity;
	private double appAmt;
	private double allottedShare;
	private double refundAmt;
	private String handlingFeeCcy;
	private double handlingFee;
	private String status;
	private String remarkEn;
	private String remarkCn;
	private String remarkTw;
	/**
	 * isMargin is a String, not a boolean, and is stored unchecked, so comparisons must use the
	 * exact text the source supplies.
	 */
	private String isMargin;
	private double marginRatio;
	private double depositAmt;
	private double loanAmt;
	private double intRate;
	/**
	 * clientIntDay stays a String even though the rate and amount fields around it are doubles, so
	 * it needs its own parsing if used in a calculation.
	 */
	private String clientIntDay;
	private double estIntAmt;
	private double totalAmountPayment;
	
	public String getStockCode() {
		return stockCode;
	}
	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}
	public String getStockNameEn() {
		return stockNameEn;
	}
	public void setStockNameEn(String stockNameEn) {
		this.stockNameEn = stockNameEn;
	}
	public String getStockNameCn() {
		return stockNameCn;
	}
	public void setStockNameCn(String stockNameCn) {
		this.stockNameCn = stockNameCn;
	}
	public String getStockNameTw() {
		return stockNameTw;
	}
	public void setStockNameTw(String stockNameTw) {
		this.stockNameTw = stockNameTw;
	}
	public String getStockCcy() {
		return stockCcy;
	}
	public void setStockCcy(String stockCcy) {
		this.stockCcy = stockCcy;
	}
	public double getQuantity() {
		return quantity;
	}
	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}
	public double getAppAmt() {
		return appAmt;
	}
	public void setAppAmt(double appAmt) {
		this.appAmt = appAmt;
	}
	public double getAllottedShare() {
		return allottedShare;
	}
	public void setAllottedShare(double allottedShare) {
		this.allottedShare = allottedShare;
	}
	public double getRefundAmt() {
		return refundAmt;
	}
	public void setRefundAmt(double refundAmt) {
		this.refundAmt = refundAmt;
	}
	public String getHandlingFeeCcy() {
		return handlingFeeCcy;
	}
	public void setHandlingFeeCcy(String handlingFeeCcy) {
		this.handlingFeeCcy = handlingFeeCcy;
	}
	public double getHandlingFee() {
		return handlingFee;
	}
	public void setHandlingFee(double handlingFee) {
		this.handlingFee = handlingFee;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getRemarkEn() {
		return remarkEn;
	}
	public void setRemarkEn(String remarkEn) {
		this.remarkEn = remarkEn;
	}
	public String getRemarkCn() {
		return remarkCn;
	}
	public void setRemarkCn(String remarkCn) {
		this.remarkCn = remarkCn;
	}
	public String getRemarkTw() {
		return remarkTw;
	}
	public void setRemarkTw(String remarkTw) {
		this.remarkTw = remarkTw;
	}
	public String getIsMargin() {
		return isMargin;
	}
	public void setIsMargin(String isMargin) {
		this.isMargin = isMargin;
	}
	public double getMarginRatio() {
		return marginRatio;
	}
	public void setMarginRatio(double marginRatio) {
		this.marginRatio = marginRatio;
	}
	public double getDepositAmt() {
		return depositAmt;
	}
	public void setDepositAmt(double depositAmt) {
		this.depositAmt = depositAmt;
	}
	public double getLoanAmt() {
		return loanAmt;
	}
	public void setLoanAmt(double loanAmt) {
		this.loanAmt = loanAmt;
	}
	public double getIntRate() {
		return intRate;
	}
	public void setIntRate(double intRate) {
		this.intRate = intRate;
	}
	public String getClientIntDay() {
		return clientIntDay;
	}
	public void setClientIntDay(String clientIntDay) {
		this.clientIntDay = clientIntDay;
	}
	public double getEstIntAmt() {
		return estIntAmt;
	}
	public void setEstIntAmt(double estIntAmt) {
		this.estIntAmt = estIntAmt;
	}
	/**
	 * totalAmountPayment is stored as given; no method here derives it from appAmt, handlingFee,
	 * depositAmt or estIntAmt, so changing one of those does not update it.
	 */
	public double getTotalAmountPayment() {
		return totalAmountPayment;
	}
	public void setTotalAmountPayment(double totalAmountPayment) {
		this.totalAmountPayment = totalAmountPayment;
	}
	
	
}
