/*
 * Holds five trading session times for the morning, a cut-off and the afternoon, as strings. Each
 * setter turns an empty or whitespace-only value into null, so a getter returns either null or a
 * non-blank value. toString joins all five with commas.
 */
package com.talrotia.storage.staticdata;

public class TradingTimeInfo {
	private String amOpen = null,amClose = null, cutOff = null, pmOpen = null, pmClose = null;

	public String getAmOpen() {
		return amOpen;
	}

	public void setAmOpen(String amOpen) {
		// For example, "   " is stored as null, while " 09:30" is stored untrimmed with its
		// leading space.
		if (amOpen != null && amOpen.trim().equals(""))
			amOpen = null;

		this.amOpen = amOpen;
	}

	public String getAmClose() {
		return amClose;
	}

	public void setAmClose(String amClose) {
		if (amClose != null && amClose.trim().equals(""))
			amClose = null;

		this.amClose = amClose;
	}

	public String getCutOff() {
		return cutOff;
	}

	public void setCutOff(String cutOff) {
		if (cutOff != null && cutOff.trim().equals(""))
			cutOff = null;

		this.cutOff = cutOff;
	}

	public String getPmOpen() {
		return pmOpen;
	}

	public void setPmOpen(String pmOpen) {
		if (pmOpen != null && pmOpen.trim().equals(""))
			pmOpen = null;

		this.pmOpen = pmOpen;
	}

	public String getPmClose() {
		return pmClose;
	}

	public void setPmClose(String pmClose) {
		if (pmClose != null && pmClose.trim().equals(""))
			pmClose = null;

		this.pmClose = pmClose;
	}

	@Override
	public String toString() {
		// Unset values print as "null". A fully empty record gives "null,null,null,null,null".
		return amOpen + "," + amClose + "," + cutOff + "," + pmOpen + "," + pmClose;
	}
}
