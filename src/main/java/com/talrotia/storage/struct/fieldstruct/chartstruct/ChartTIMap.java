/*
 * Holds indicator data in two maps, one of TILineMap entries and one of Double lists, plus an
 * update flag that starts true. copy has package access and is called by ChartData.copy.
 */
package com.talrotia.storage.struct.fieldstruct.chartstruct;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChartTIMap {

	private Map<String, TILineMap> chartTiMap = new HashMap<String, TILineMap>();

	private Map<String, List<Double>> chartTiList = new HashMap<String, List<Double>>();

	private boolean bIsUpdate = true;

	public boolean getIsUpdate() {
		return bIsUpdate;
	}

	public void setIsUpdate(boolean bUpdate) {
		bIsUpdate = bUpdate;
	}

	public Map<String, List<Double>> getChartTiList() {
		return chartTiList;
	}

	public void setChartTiList(Map<String, List<Double>> chartTiList) {
		this.chartTiList = chartTiList;
	}

	public Map<String, TILineMap> getChartTiMap() {
		return chartTiMap;
	}

	public void setChartTiMap(Map<String, TILineMap> chartTiMap) {
		this.chartTiMap = chartTiMap;
	}

	/**
	 * Each TILineMap is copied through its own copy, null entries stay null, and the update flag
	 * is carried over.
	 */
	ChartTIMap copy() {
		ChartTIMap newChartTIMap = null;
		newChartTIMap = new ChartTIMap();

		newChartTIMap.setIsUpdate(this.getIsUpdate());

		Set<String> tiSet = chartTiMap.keySet();
		Iterator<String> it = tiSet.iterator();
		while (it.hasNext()) {
			TILineMap value;
			String itSubName;
			itSubName = it.next();
			value = chartTiMap.get(itSubName);
			if (value != null) {
				value = value.copy();
			}
			newChartTIMap.getChartTiMap().put(itSubName, value);
		}

		Set<String> tiSet1 = chartTiList.keySet();
		Iterator<String> it1 = tiSet1.iterator();
		while (it1.hasNext()) {
			List<Double> value;
			String itSubName;
			itSubName = it1.next();
			value = chartTiList.get(itSubName);

			// Only the map is new here: each List is put by reference, so the original and the
			// copy share those lists, and changes made through one show in the other.
			newChartTIMap.getChartTiList().put(itSubName, value);
		}

		return newChartTIMap;
	}



}
