/*
 * Holds the chart state for one instrument: per-date bars in a ChartMainMap, per-name ChartTIMap
 * entries, a set of refresh keys and a few scalar settings. Date queries read the sorted keys of
 * the main map. copy builds a separate snapshot by calling the copy methods of ChartMainMap and
 * ChartTIMap into new maps and a new set, so adding or removing entries in the copy leaves this
 * object's collections alone. The getters return the live maps and set, not copies.
 */
package com.talrotia.storage.struct.fieldstruct.chartstruct;

import com.talrotia.storage.struct.fieldstruct.FieldStruct;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class ChartData implements FieldStruct {

	private ChartMainMap mainMap = new ChartMainMap();

	private Map<String, ChartTIMap> wholeTiMap = Collections.synchronizedMap(new HashMap<String, ChartTIMap>());

	private Set<String> refreshKeySet = new HashSet<String>();

	private String stockStock = "";

	private String FieldID = "";

	private String realtime4LastRecord = "";

	private boolean bDisTI = true;

	private long todayVol = 0;

	public void setTodayVol(long vol) {
		todayVol = vol;
	}

	public long getTodayVol() {
		return todayVol;
	}

	public ChartMainMap getMainMap() {
		return mainMap;
	}

	public void setMainMap(ChartMainMap mainMap) {
		this.mainMap = mainMap;
	}

	public Map<String, ChartTIMap> getWholeTiMap() {
		return wholeTiMap;
	}

	public void setWholeTiMap(Map<String, ChartTIMap> wholeTiMap) {
		this.wholeTiMap = wholeTiMap;
	}

	public Set<String> getRefreshKeySet() {
		return refreshKeySet;
	}

	public void setRefreshKeySet(Set<String> refreshKeySet) {
		this.refreshKeySet = refreshKeySet;
	}

	/**
	 * Returns null both when the date has no bar and when that bar's close is null.
	 */
	public Double getClosePrice(String date) {
		Double price = null;
		ChartMainStruct chartMainStruct = mainMap.getStruct(date);
		if (chartMainStruct != null) {
			price = chartMainStruct.getClose();
		}
		return price;
	}
	
	
	public void removeOneFromMainChart(String date) {
		mainMap.getMap().remove(date);
	}
	

	/**
	 * The main map is a TreeMap, so its keys come out in ascending string order and the last one
	 * is the greatest key. With keys a, b, c this returns c; with no keys it returns null.
	 */
	public synchronized String getLatestOneDate() {
		List<String> tempSet = new Vector<String>(mainMap.getMap().keySet());
		String latest = null;
		int size = 0;
		if(tempSet != null){
			size = tempSet.size();
		}
		if (size >= 1) {
			latest = tempSet.get(size - 1);
		} else {
			latest = null;
		}
		return latest;
	}

	
	/**
	 * Returns the two greatest keys as [second, last], for example [b, c] from keys a, b, c. When
	 * fewer than two keys exist it returns null rather than an array.
	 */
	@SuppressWarnings("unused")
	public String[] getLatestTwoDate() {
		List<String> tempSet = new Vector<String>(mainMap.getMap().keySet());
		String[] dates = new String[2];
		int size = 0;
		if(tempSet != null){
			size = tempSet.size();
		}
		if (size >= 2) {
			dates[1] = tempSet.get(size - 1);
			dates[0] = tempSet.get(size - 2);
		} else {
			dates = null;
		}
		return dates;
	}

	public ChartData copy() {
		ChartData newChartData = new ChartData();
		newChartData.setMainMap(mainMap.copy());
		// Each indicator entry is copied through ChartTIMap.copy; a null entry stays null under
		// the same name.
		Set<String> tiSet = wholeTiMap.keySet();
		Iterator<String> it = tiSet.iterator();
		while (it.hasNext()) {
			ChartTIMap value;

			String itName = it.next();

			value = wholeTiMap.get(itName);

			if (value != null) {
				value = value.copy();
			}
			newChartData.getWholeTiMap().put(itName, value);
		}

		it = refreshKeySet.iterator();
		while (it.hasNext()) {
			String refreshkey;
			refreshkey = it.next();
			newChartData.getRefreshKeySet().add(refreshkey);

		}

		newChartData.setStockStock(this.getStockStock());
		newChartData.setRealtime4LastRecord(realtime4LastRecord);
		newChartData.setDisTI(this.bDisTI);
		newChartData.setTodayVol(this.getTodayVol());
		return newChartData;
	}

	public String getStockStock() {
		return stockStock;
	}

	public void setStockStock(String stockStock) {
		this.stockStock = stockStock;
	}

	public String getFieldID() {
		return FieldID;
	}

	public void setFieldID(String fieldID) {
		FieldID = fieldID;
	}

	public String getRealtime4LastRecord() {
		return realtime4LastRecord;
	}

	public void setRealtime4LastRecord(String realtime4LastRecord) {
		this.realtime4LastRecord = realtime4LastRecord;
	}

	public boolean getDisTI() {
		return bDisTI;
	}

	public void setDisTI(boolean bTI) {
		bDisTI = bTI;
	}

	
}
