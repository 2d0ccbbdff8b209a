/*
 * Adds to ChartData a separate TreeMap of warrant records keyed by date, with no synchronized
 * wrapper. addToMap replaces any record for that date, and getChartMap and getSetofDate return the
 * live map and its ascending key view.
 */
package com.talrotia.storage.struct.fieldstruct.chartstruct;

import java.util.Set;
import java.util.TreeMap;

public class ChartMainMap4Warrant extends ChartData {
	private TreeMap<String, ChartDataStruct4Warrant> chartMap4Warrant = new TreeMap<String, ChartDataStruct4Warrant>();

	

	public void addToMap(String date, ChartDataStruct4Warrant chartDataStruct4Warrant) {

		chartMap4Warrant.put(date, chartDataStruct4Warrant);
	}

	public ChartDataStruct4Warrant getStruct(String date) {

		return chartMap4Warrant.get(date);
	}

	public TreeMap<String, ChartDataStruct4Warrant> getChartMap() {

		return chartMap4Warrant;
	}

	public Set<String> getSetofDate() {

		return chartMap4Warrant.keySet();
	}


}
