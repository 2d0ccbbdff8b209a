/*
 * Pairs the nominal and market-value TextViews of one item so both can be reached and replaced
 * together.
 */
package com.telvezo.Activity;

import android.widget.TextView;

class UpdateItemView{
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
	public void setMktValue(TextView lsatMktValue) {
		this.mktValue = lsatMktValue;
	}
	
	public UpdateItemView(TextView nominal, TextView latestMktValue){
		this.nominal 	= nominal;
		this.mktValue = latestMktValue;
	}
}
