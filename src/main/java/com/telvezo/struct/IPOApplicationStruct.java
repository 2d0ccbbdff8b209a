/*
 * Holds one submitted stock application, with every value, including amounts, quantities and
 * rates, kept as a String. Names and remarks come in three variants that can only be read back
 * through getStockName and getRemark, which pick one by comparing SettingHandler.globalLan with
 * "1" and "2". The remaining fields have plain getters and setters with no conversion or checks.
 */
package com.telvezo.struct;

import com.talrotia.global.SettingHandler;

import java.io.Serializable;

public class IPOApplicationStruct implements Serializable {

	/**
	 * Fixing serialVersionUID at 1L keeps older serialized forms readable after fields change, and
	 * any field missing from the stream is left null.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * No field has an initializer, so every value is null until its setter runs, and reading one
	 * as a number needs a null check.
	 */
	private String reqId;
	private String ipoId;
	private String stockCode;
	private String stockNameEn;
	private String stockNameCn;
	private String stockNameTw;
	private String creationDate;
	private String appAmt;
	private String status;
	private String refundAmt;
	private String quantity;
	private String allottedShare;
	private String remarkEn;
	private String remarkCn;
	private String remarkTw;
	private String handlingFeeCcy;
	private String handlingFee;
	private String stockCcy;
	private String isMargin;
	private String marginRatio;
	private String depositAmt;
	private String loanAmt;
	private String intRate;
	private String totalAmountPayment;
	private String estIntAmt;
	private String clientIntDay;
	private String clientRebateRate;

	public String getAllottedShare() {
		return allottedShare;
	}

	public void setAllottedShare(String allottedShare) {
		this.allottedShare = allottedShare;
	}

	public String getAppAmt() {
		return appAmt;
	}

	public void setAppAmt(String appAmt) {
		this.appAmt = appAmt;
	}

	public String getClientIntDay() {
		return clientIntDay;
	}

	public void setClientIntDay(String clientIntDay) {
		this.clientIntDay = clientIntDay;
	}

	public String getClientRebateRate() {
		return clientRebateRate;
	}

	public void setClientRebateRate(String clientRebateRate) {
		this.clientRebateRate = clientRebateRate;
	}

	public String getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}

	public String getDepositAmt() {
		return depositAmt;
	}

	public void setDepositAmt(String depositAmt) {
		this.depositAmt = depositAmt;
	}

	public String getEstIntAmt() {
		return estIntAmt;
	}

	public void setEstIntAmt(String estIntAmt) {
		this.estIntAmt = estIntAmt;
	}

	public String getHandlingFee() {
		return handlingFee;
	}

	public void setHandlingFee(String handlingFee) {
		this.handlingFee = handlingFee;
	}

	public String getHandlingFeeCcy() {
		return handlingFeeCcy;
	}

	public void setHandlingFeeCcy(String handlingFeeCcy) {
		this.handlingFeeCcy = handlingFeeCcy;
	}

	public String getIntRate() {
		return intRate;
	}

	public void setIntRate(String intRate) {
		this.intRate = intRate;
	}

	public String getIpoId() {
		return ipoId;
	}

	public void setIpoId(String ipoId) {
		this.ipoId = ipoId;
	}

	public String getIsMargin() {
		return isMargin;
	}

	public void setIsMargin(String isMargin) {
		this.isMargin = isMargin;
	}

	public String getLoanAmt() {
		return loanAmt;
	}

	public void setLoanAmt(String loanAmt) {
		this.loanAmt = loanAmt;
	}

	public String getMarginRatio() {
		return marginRatio;
	}

	public void setMarginRatio(String marginRatio) {
		this.marginRatio = marginRatio;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getRefundAmt() {
		return refundAmt;
	}

	public void setRefundAmt(String refundAmt) {
		this.refundAmt = refundAmt;
	}

	public String getReqId() {
		return reqId;
	}

	public void setReqId(String reqId) {
		this.reqId = reqId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStockCcy() {
		return stockCcy;
	}

	public void setStockCcy(String stockCcy) {
		this.stockCcy = stockCcy;
	}

	public String getTotalAmountPayment() {
		return totalAmountPayment;
	}

	public void setTotalAmountPayment(String totalAmountPayment) {
		this.totalAmountPayment = totalAmountPayment;
	}

	/**
	 * Only setters exist for the per-language remarks and names, so from outside the individual
	 * variants can be written but not read.
	 */
	public void setRemarkCn(String remarkCn) {
		this.remarkCn = remarkCn;
	}

	public void setRemarkEn(String remarkEn) {
		this.remarkEn = remarkEn;
	}

	public void setRemarkTw(String remarkTw) {
		this.remarkTw = remarkTw;
	}

	public void setStockNameCn(String stockNameCn) {
		this.stockNameCn = stockNameCn;
	}

	public void setStockNameEn(String stockNameEn) {
		this.stockNameEn = stockNameEn;
	}

	public void setStockNameTw(String stockNameTw) {
		this.stockNameTw = stockNameTw;
	}

	public String getStockName() {
		// A globalLan of "1" gives stockNameCn and "2" gives stockNameEn; anything else, such as
		// "0" or "3", falls through to stockNameTw. globalLan must not be null, because equals is
		// called on it.
		return (SettingHandler.globalLan.equals("1")) ? stockNameCn: (SettingHandler.globalLan.equals("2")) ? stockNameEn : stockNameTw;
	}

	public String getRemark(){
		// Uses the same "1"/"2"/other rule as getStockName, so for one globalLan value the name
		// and remark come from the same variant; a null variant is returned as null with no
		// fallback to another.
		return (SettingHandler.globalLan.equals("1")) ? remarkCn: (SettingHandler.globalLan.equals("2")) ? remarkEn : remarkTw;
	}
	public String getStockCode() {
		return stockCode;
	}

	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}

}
