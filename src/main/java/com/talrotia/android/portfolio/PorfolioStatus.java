package com.talrotia.android.portfolio;

/**
 * The state of one row of the IQ portfolio: its code, its place in the list and whether its details are open.
 */
public class PorfolioStatus {
	private String code;
	/**
	 * The place in the list is kept as a string, not a number.
	 */
	private String order;
	/**
	 * New rows start collapsed, because the default is false.
	 */
	private boolean expanded;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
