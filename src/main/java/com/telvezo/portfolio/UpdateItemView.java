/*
 * Pairs the nominal-price and market-value text views of one row, each replaceable through its own
 * setter.
 */
package com.telvezo.portfolio;

import android.widget.TextView;

class UpdateItemView {
	public UpdateItemView(TextView nominal, TextView mktValue) {
		this.nominal = nominal;
		this.mktValue = mktValue;
	}
	private TextView nominal;
	private TextView mktValue;
	public TextView getNominal() {
		return nominal;
	}
	public void setNominal(TextView nominal) {
		this.nominal = nominal;
	}
	public TextView getMktValue() {
		return mktValue;
	}
	public void setMktValue(TextView mktValue) {
		this.mktValue = mktValue;
	}

}
