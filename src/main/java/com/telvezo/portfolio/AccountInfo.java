/*
 * Holds one account's cash and valuation figures as doubles, plus a list of AccountCash entries,
 * filled in through plain setters. getTotalPortfolio is the only derived value. clear() zeroes
 * every figure and empties the current list object in place, so the instance can be reused for a
 * fresh load without being rebuilt.
 */
package com.telvezo.portfolio;

import java.util.ArrayList;

class AccountInfo {

	/**
	 * Starts empty via the constructor; getCashList hands out this live list rather than a copy,
	 * so callers that add to it change this object's contents.
	 */
	private ArrayList<AccountCash> cashList = null;
	private double totalCashBalance = 0;
	private double totalUnclearedCash = 0;
	private double totalMarginValue = 0;
	private double usedPurchasePower = 0;
	private double availPurchasePower = 0;
	private double totalMarketValue = 0;
	private double totalCashAvailBalance = 0;
	private double refdisclaimer = 0;
	private double cashBalance = 0;
	private double cashAvailBalance = 0;


	public AccountInfo() {
		cashList = new ArrayList<>();
	}

	/**
	 * Empties the existing list instead of replacing it, so a list reference obtained earlier from
	 * getCashList also becomes empty; this relies on cashList being non-null.
	 */
	public void clear() {
		totalCashBalance = 0;
		totalUnclearedCash = 0;
		totalMarginValue = 0;
		usedPurchasePower = 0;
		availPurchasePower = 0;
		totalMarketValue = 0;
		totalCashAvailBalance = 0;
		refdisclaimer = 0;
		cashBalance = 0;
		cashAvailBalance = 0;

		cashList.clear();
	}

	public double getTotalCashBalance() {
		return totalCashBalance;
	}

	public void setTotalCashBalance(double totalCashBalance) {
		this.totalCashBalance = totalCashBalance;
	}

	public double getTotalUnclearedCash() {
		return totalUnclearedCash;
	}

	public void setTotalUnclearedCash(double totalUnclearedCash) {
		this.totalUnclearedCash = totalUnclearedCash;
	}

	public double getTotalMarginValue() {
		return totalMarginValue;
	}

	public void setTotalMarginValue(double totalMarginValue) {
		this.totalMarginValue = totalMarginValue;
	}

	public double getUsedPurchasePower() {
		return usedPurchasePower;
	}

	public void setUsedPurchasePower(double usedPurchasePower) {
		this.usedPurchasePower = usedPurchasePower;
	}

	public double getAvailPurchasePower() {
		return availPurchasePower;
	}

	public void setAvailPurchasePower(double availPurchasePower) {
		this.availPurchasePower = availPurchasePower;
	}

	public double getTotalMarketValue() {
		return totalMarketValue;
	}

	public void setTotalMarketValue(double totalMarketValue) {
		this.totalMarketValue = totalMarketValue;
	}

	/**
	 * Sums market value with cashBalance, not with totalCashBalance or cashAvailBalance; e.g.
	 * market value 1500 and cashBalance 200 give 1700.
	 */
	public double getTotalPortfolio() {
		return totalMarketValue + cashBalance;
	}

	public double getTotalCashAvailBalance() {
		return totalCashAvailBalance;
	}

	public void setTotalCashAvailBalance(double totalCashAvailBalance) {
		this.totalCashAvailBalance = totalCashAvailBalance;
	}

	public double getRefdisclaimer() {
		return refdisclaimer;
	}

	public void setRefdisclaimer(double refdisclaimer) {
		this.refdisclaimer = refdisclaimer;
	}

	public double getCashBalance() {
		return cashBalance;
	}

	public void setCashBalance(double cashBalance) {
		this.cashBalance = cashBalance;
	}

	public double getCashAvailBalance() {
		return cashAvailBalance;
	}

	public void setCashAvailBalance(double cashAvailBalance) {
		this.cashAvailBalance = cashAvailBalance;
	}

	public ArrayList<AccountCash> getCashList() {
		return cashList;
	}

	/**
	 * Stores the given reference as is; a later clear() empties this same object, and a null here
	 * makes clear() throw NullPointerException.
	 */
	public void setCashList(ArrayList<AccountCash> cashList) {
		this.cashList = cashList;
	}


}
