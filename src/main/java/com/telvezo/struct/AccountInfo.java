/*
 * Holds one account's money figures as doubles plus a currency code. The constructor runs clear(),
 * so a new instance starts with every figure at zero and an empty currency. getTotalBalance is the
 * only derived value and sums five of the stored fields.
 */
package com.telvezo.struct;

import java.io.Serializable;

/**
 * Account Information Structure
 */
public class AccountInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public AccountInfo(){
		clear();
	}

	/**
	 * Resets every field, so a reused instance keeps no value from an earlier fill; currency
	 * becomes "" rather than null.
	 */
	public void clear() {
		totalMarketValue = 0d;
		purchasePower = 0d;
		cashbalance = 0d;
        tvalue = 0d;
        t1value = 0d;
        t2value = 0d;
        overdue = 0d;
        unclearcheque = 0d;
        currency = "";
	}
	
	private double totalMarketValue;
	private double purchasePower;
	private double cashbalance;
	private double tvalue;
	private double t1value;
	private double t2value;
	private double overdue;
	private double unclearcheque;
	private String currency;

	public double getTotalMarketValue() {
		return totalMarketValue;
	}
	public void setTotalMarketValue(double totalMarketValue) {
		this.totalMarketValue = totalMarketValue;
	}
	public double getPurchasePower() {
		return purchasePower;
	}
	public void setPurchasePower(double purchasePower) {
		this.purchasePower = purchasePower;
	}
	public double getCashbalance() {
		return cashbalance;
	}
	public void setCashbalance(double cashbalance) {
		this.cashbalance = cashbalance;
	}
	
	public double getTvalue() {
		return tvalue;
	}
	public void setTvalue(double tvalue) {
		this.tvalue = tvalue;
	}
	public double getT1value() {
		return t1value;
	}
	public void setT1value(double t1value) {
		this.t1value = t1value;
	}
	public double getT2value() {
		return t2value;
	}
	public void setT2value(double t2value) {
		this.t2value = t2value;
	}
	public double getOverdue() {
		return overdue;
	}
	public void setOverdue(double overdue) {
		this.overdue = overdue;
	}
	public double getUnclearcheque() {
		return unclearcheque;
	}
	public void setUnclearcheque(double unclearcheque) {
		this.unclearcheque = unclearcheque;
	}	
	
	//total balance is cash balance plus the t, t1, t2 and overdue values
	public double getTotalBalance() {
		// totalMarketValue, purchasePower and unclearcheque stay out of the sum; with cashbalance
		// 100, tvalue 20, t1value -5, t2value 0 and overdue -10 the result is 105.
		return cashbalance + tvalue +
					t1value + t2value +
					overdue;
	}	
	
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
}
