package com.telvezo.portfolio;

/**
 * One currency line of the account's cash: total, available and uncleared amounts, kept as
 * formatted text.
 */
public class AccountCash {
	/**
	 * Fields start as empty strings, not null, so a line can be shown before every field is set.
	 */
	private String ccy = "";
	private String amt = "";
	private String availAmt = "";
	private String unclearedAmt = "";

	public AccountCash() {
	}

	public String getCcy() {
		return ccy;
	}

	public void setCcy(String ccy) {
		this.ccy = ccy;
	}

	public String getAmt() {
		return amt;
	}

	public void setAmt(String amt) {
		this.amt = amt;
	}

	public String getAvailAmt() {
		return availAmt;
	}

	public void setAvailAmt(String availAmt) {
		this.availAmt = availAmt;
	}

	public String getUnclearedAmt() {
		return unclearedAmt;
	}

	public void setUnclearedAmt(String unclearedAmt) {
		this.unclearedAmt = unclearedAmt;
	}
}
