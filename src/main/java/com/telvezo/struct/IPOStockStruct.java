/*
 * Holds the data for one stock offering. Dates, times and offer prices are kept as Strings,
 * denomination and handling fee as doubles, and share counts as boxed Doubles. Besides plain
 * getters and setters, it builds a fee-with-currency label and has two stock-name selectors that
 * use different language keys, plus a position index that starts at -1.
 */
package com.telvezo.struct;

import com.talrotia.global.SettingHandler;

import java.io.Serializable;

public class IPOStockStruct implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The position stays -1 until setPosition is called, since nothing else in this class changes
	 * it.
	 */
	private int position = -1;
	
	private String announceDate;
	private String closeTime;
	private double denomination;
	private String estRefundDate;
	private double handlingFee;
	private String handlingFeeCcy;
	private String ipoId;
	private String isMarginUse;
	private String isPostponed;
	private String offerPriceHigher;
	private String offerPriceLower;
	private String priceFixDate;
	/**
	 * publicShare and totalShare are boxed Doubles and can be null; assigning either to a double
	 * unboxes it and throws NullPointerException when it is null.
	 */
	private Double publicShare;
	private String startTime;
	private String stockCode;
	private String stockNameCn;
	private String stockNameEn;
	private String stockNameTw;
	private Double totalShare;
	private String url;
	private String allowSubscribe;
	private String listingDate;
	private String stockCcy;
	
	public String getAnnounceDate() {
		return announceDate;
	}
	public void setAnnounceDate(String announceDate) {
		this.announceDate = announceDate;
	}
	public String getCloseTime() {
		return closeTime;
	}
	public void setCloseTime(String closeTime) {
		this.closeTime = closeTime;
	}
	public double getDenomination() {
		return denomination;
	}
	public void setDenomination(double denomination) {
		this.denomination = denomination;
	}
	public String getEstRefundDate() {
		return estRefundDate;
	}
	public void setEstRefundDate(String estRefundDate) {
		this.estRefundDate = estRefundDate;
	}
	public double getHandlingFee() {
		return handlingFee;
	}
	public void setHandlingFee(double handlingFee) {
		this.handlingFee = handlingFee;
	}
	public String getHandlingFeeCcy() {
		return handlingFeeCcy;
	}
	public String getHandlingFeeWityCcy() {
		// Joins currency and fee with one space using Double's string form, so "USD" and 100.0
		// give "USD 100.0" and a null currency gives "null 100.0"; the fee is not rounded or
		// formatted.
		return handlingFeeCcy+" "+handlingFee;
	}
	public void setHandlingFeeCcy(String handlingFeeCcy) {
		this.handlingFeeCcy = handlingFeeCcy;
	}
	public String getIpoId() {
		return ipoId;
	}
	public void setIpoId(String ipoId) {
		this.ipoId = ipoId;
	}
	public String getIsMarginUse() {
		return isMarginUse;
	}
	public void setIsMarginUse(String isMarginUse) {
		this.isMarginUse = isMarginUse;
	}
	public String getIsPostponed() {
		return isPostponed;
	}
	public void setIsPostponed(String isPostponed) {
		this.isPostponed = isPostponed;
	}
	public String getOfferPriceHigher() {
		return offerPriceHigher;
	}
	public void setOfferPriceHigher(String offerPriceHigher) {
		this.offerPriceHigher = offerPriceHigher;
	}
	public String getOfferPriceLower() {
		return offerPriceLower;
	}
	public void setOfferPriceLower(String offerPriceLower) {
		this.offerPriceLower = offerPriceLower;
	}
	public String getPriceFixDate() {
		return priceFixDate;
	}
	public void setPriceFixDate(String priceFixDate) {
		this.priceFixDate = priceFixDate;
	}
	public Double getPublicShare() {
		return publicShare;
	}
	public void setPublicShare(Double publicShare) {
		this.publicShare = publicShare;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getStockCode() {
		return stockCode;
	}
	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}
	public String getStockNameCn() {
		return stockNameCn;
	}
	public void setStockNameCn(String stockNameCn) {
		this.stockNameCn = stockNameCn;
	}
	public String getStockNameEn() {
		return stockNameEn;
	}
	
	public String getStockName(String globalLang){
		// The keys here are locale strings compared with the constant on the left, so a null
		// globalLang is accepted and, like any unrecognised value, returns stockNameTw.
		if("zh_TW".equals(globalLang)){
			return stockNameTw;
		}else if("zh_CN".equals(globalLang)){
			return stockNameCn;
		}else if("en".equals(globalLang)){
			return stockNameEn;
		}
		//default
		return stockNameTw;
	}
	
	public String getStockName(){
		// Uses the "1"/"2" codes rather than locale strings: "1" gives stockNameCn, "2" gives
		// stockNameEn, and other values give stockNameTw; a null SettingHandler.globalLan throws
		// NullPointerException because equals is called on it.
		return (SettingHandler.globalLan.equals("1")) ? stockNameCn: (SettingHandler.globalLan.equals("2")) ? stockNameEn : stockNameTw;
	}
	
	public void setStockNameEn(String stockNameEn) {
		this.stockNameEn = stockNameEn;
	}
	public String getStockNameTw() {
		return stockNameTw;
	}
	public void setStockNameTw(String stockNameTw) {
		this.stockNameTw = stockNameTw;
	}
	public Double getTotalShare() {
		return totalShare;
	}
	public void setTotalShare(Double totalShare) {
		this.totalShare = totalShare;
	}
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * allowSubscribe, like isMarginUse and isPostponed, is a String stored as given, and no method
	 * here interprets it.
	 */
	public String getAllowSubscribe() {
		return allowSubscribe;
	}
	public void setAllowSubscribe(String allowSubscribe) {
		this.allowSubscribe = allowSubscribe;
	}
	public String getListingDate() {
		return listingDate;
	}
	public void setListingDate(String listingDate) {
		this.listingDate = listingDate;
	}
	public String getStockCcy() {
		return stockCcy;
	}
	public void setStockCcy(String stockCcy) {
		this.stockCcy = stockCcy;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
}
