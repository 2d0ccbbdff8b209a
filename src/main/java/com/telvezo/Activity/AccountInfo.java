package com.telvezo.Activity;

import java.util.ArrayList;

/**
 * Account summary with its per-currency cash entries. Every amount defaults to 0, and clear()
 * resets the fields to those defaults.
 */
class AccountInfo {

	private ArrayList<AccountCash> cashList = null;

	private double totalCashBalance = 0;
	private double totalUnclearedCash = 0;
	private double totalMarginValue = 0;
	private double usedPurchasePower = 0;
	private double availPurchasePower = 0;
	private double totalMarketValue = 0;
	private double totalCashAvailBalance = 0.0;

	private double refdisclaimer = 0.0;
	private double cashBalance = 0;
	private double cashAvailBalance = 0;

	public AccountInfo() {
		cashList = new ArrayList<AccountCash>();
	}

	public void clear() {
		totalCashBalance = 0;
		totalUnclearedCash = 0;
		totalMarginValue = 0;
		usedPurchasePower = 0;
		availPurchasePower = 0;
		totalMarketValue = 0;
		totalCashAvailBalance = 0.0;

		refdisclaimer = 0.0;
		cashBalance = 0;
		cashAvailBalance = 0;
		// Empties the list that is current at this point; a list passed to setCashList is cleared
		// in place rather than replaced.
		cashList.clear();
	}

	/**
	 * @return the totalCashBalance
	 */
	public double getTotalCashBalance() {
		return totalCashBalance;
	}

	/**
	 * @param totalCashBalance
	 *            the totalCashBalance to set
	 */
	public void setTotalCashBalance(double totalCashBalance) {
		this.totalCashBalance = totalCashBalance;
	}

	/**
	 * @return the totalUnclearedCash
	 */
	public double getTotalUnclearedCash() {
		return totalUnclearedCash;
	}

	/**
	 * @param totalUnclearedCash
	 *            the totalUnclearedCash to set
	 */
	public void setTotalUnclearedCash(double totalUnclearedCash) {
		this.totalUnclearedCash = totalUnclearedCash;
	}

	/**
	 * @return the totalMarginValue
	 */
	public double getTotalMarginValue() {
		return totalMarginValue;
	}

	/**
	 * @param totalMarginValue
	 *            the totalMarginValue to set
	 */
	public void setTotalMarginValue(double totalMarginValue) {
		this.totalMarginValue = totalMarginValue;
	}

	/**
	 * @return the usedPurchasePower
	 */
	public double getUsedPurchasePower() {
		return usedPurchasePower;
	}

	/**
	 * @param usedPurchasePower
	 *            the usedPurchasePower to set
	 */
	public void setUsedPurchasePower(double usedPurchasePower) {
		this.usedPurchasePower = usedPurchasePower;
	}

	/**
	 * @return the availPurchasePower
	 */
	public double getAvailPurchasePower() {
		return availPurchasePower;
	}

	/**
	 * @param availPurchasePower
	 *            the availPurchasePower to set
	 */
	public void setAvailPurchasePower(double availPurchasePower) {
		this.availPurchasePower = availPurchasePower;
	}

	/**
	 * @return the totalMarketValue
	 */
	public double getTotalMarketValue() {
		return totalMarketValue;
	}

	/**
	 * @param totalMarketValue
	 *            the totalMarketValue to set
	 */
	public void setTotalMarketValue(double totalMarketValue) {
		this.totalMarketValue = totalMarketValue;
	}

	/**
	 * @return the totalPortfolio
	 */
	public double getTotalPortfolio() {
		// Derived rather than stored: market value plus cashBalance, not totalCashBalance. For
		// example, 1000 + 250 = 1250.
		return totalMarketValue + cashBalance;
	}

	/**
	 * @return the totalCashAvailBalance
	 */
	public double getTotalCashAvailBalance() {
		return totalCashAvailBalance;
	}

	/**
	 * @param totalCashAvailBalance
	 *            the totalCashAvailBalance to set
	 */
	public void setTotalCashAvailBalance(double totalCashAvailBalance) {
		this.totalCashAvailBalance = totalCashAvailBalance;
	}

	/**
	 * @return the refdisclaimer
	 */
	public double getRefdisclaimer() {
		return refdisclaimer;
	}

	/**
	 * @param refdisclaimer
	 *            the refdisclaimer to set
	 */
	public void setRefdisclaimer(double refdisclaimer) {
		this.refdisclaimer = refdisclaimer;
	}

	/**
	 * @return the cashBalance
	 */
	public double getCashBalance() {
		return cashBalance;
	}

	/**
	 * @param cashBalance
	 *            the cashBalance to set
	 */
	public void setCashBalance(double cashBalance) {
		this.cashBalance = cashBalance;
	}

	/**
	 * @return the cashAvailBalance
	 */
	public double getCashAvailBalance() {
		return cashAvailBalance;
	}

	/**
	 * @param cashAvailBalance
	 *            the cashAvailBalance to set
	 */
	public void setCashAvailBalance(double cashAvailBalance) {
		this.cashAvailBalance = cashAvailBalance;
	}

	/**
	 * Returns the live list, so changes made by the caller show up in this object.
	 */
	public ArrayList<AccountCash> getCashList() {
		return cashList;
	}

	/**
	 * Keeps the caller's list by reference; passing null makes a later clear() throw.
	 */
	public void setCashList(ArrayList<AccountCash> cashList) {
		this.cashList = cashList;
	}

}
