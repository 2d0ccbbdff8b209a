/*
 * Holds a shared string constant naming the RSI technical indicator.
 */
package com.talrotia.storage.structformatter.chartformatter;

public class ChartInterface {
	
	/** technical indicator, RSI*/
	public static final String TI_RSI = "RSI";
	
}
