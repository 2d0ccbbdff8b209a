/*
 * Keeps chart bars keyed by date string in a synchronized TreeMap, so keys stay in ascending
 * string order. updateMap merges an incoming bar into the stored bar for its date, or stores it as
 * is when the date is new. addToMap overwrites outright, and copy builds a new map while holding
 * this map's lock.
 */
package com.talrotia.storage.struct.fieldstruct.chartstruct;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ChartMainMap {

	private Map<String, ChartMainStruct> chartMap = Collections.synchronizedMap(new TreeMap<String, ChartMainStruct>());

	/**
	 * Worked example: stored high 10, low 8, volume 100, open 9, close 9.5, and incoming high 11,
	 * low 7.5, volume 150, open 0, close 10.5. The result is high 11, low 7.5, close 10.5 and
	 * volume 150, while open stays 9 because only a zero open is filled. Prices at or below
	 * 0.0000001 count as absent, and a stored low of 0 means no low yet. Every compared field is
	 * unboxed, so both bars need it non-null.
	 */
	public boolean updateMap(String date, ChartMainStruct updateData) {
		boolean changed = false;
		ChartMainStruct chartDataStruct = chartMap.get(date);

		if (chartDataStruct == null) {
			addToMap(date, updateData);
			changed = true;
		} else {
			Double oldHigh = chartDataStruct.getHigh();
			Double newHigh = updateData.getHigh();

			Double oldLow = chartDataStruct.getLow();
			Double newLow = updateData.getLow();

			Long oldVolume = chartDataStruct.getVolume();
			Long newVolume = updateData.getVolume();

			Double oldOpen = chartDataStruct.getOpen();
			Double newOpen = updateData.getOpen();

			Double oldClose = chartDataStruct.getClose();
			Double newClose = updateData.getClose();
			
			Long oldTransNo = chartDataStruct.getTransno();
			Long newTransNo = updateData.getTransno();

			if (newTransNo > oldTransNo)
				chartDataStruct.setTransno(newTransNo);

			// Price fields move only when the volume grows or the incoming volume is zero. A
			// smaller nonzero volume leaves the bar as it was, apart from the transaction number
			// and the open below.
			if (newVolume > oldVolume || newVolume.longValue() == 0L) {

				if (newVolume > oldVolume) {
					chartDataStruct.setVolume(newVolume);
				}

				if (oldHigh < newHigh) {
					chartDataStruct.setHigh(newHigh);
				}
				if ((newLow > .0000001)) {
					if(oldLow == 0 || oldLow > newLow)
						chartDataStruct.setLow(newLow);
				}
				if (newClose > .0000001) {
					chartDataStruct.setClose(newClose);
				}
				if(oldOpen == 0 ){
					if((newOpen > .0000001)){
						chartDataStruct.setOpen(newOpen);
					}
				}
			}
			// A bar flagged isUpdateFromHS overwrites the open with any positive incoming open,
			// even when an open is already set.
			if(updateData.isUpdateFromHS()){
				
				if((newOpen > .0000001)){
					chartDataStruct.setOpen(newOpen);
				}
			}

			// Computed from the values read before any setter ran, so it compares the incoming bar
			// with the old state; a new date always returns true.
			changed = (newClose != oldClose || newHigh != oldHigh || newLow != oldLow || newVolume != oldVolume);
		}
		return changed;
	}

	public void addToMap(String date, ChartMainStruct chartDataStruct) {
		chartMap.put(date, chartDataStruct);
	}

	/**
	 * Builds a flat bar where open, high, low and close all equal price, volume is null and
	 * newLine is true. It replaces any bar already at that date.
	 */
	public void addToMap(String date, Double price) {
		ChartMainStruct chartDataStruct = new ChartMainStruct();
		chartDataStruct.setClose(price);
		chartDataStruct.setLow(price);
		chartDataStruct.setOpen(price);
		chartDataStruct.setHigh(price);
		chartDataStruct.setDate(date);
		chartDataStruct.setVolume(null);
		chartDataStruct.setNewLine(true);

		chartMap.put(date, chartDataStruct);
	}

	public Map<String, ChartMainStruct> getMap() {
		return chartMap;
	}

	public ChartMainStruct getStruct(String date) {
		return chartMap.get(date);
	}

	public int size() {
		return chartMap.size();
	}

	public ChartMainMap copy() {
		ChartMainMap newChartMainMap = new ChartMainMap();
		// Iterating a synchronizedMap view needs the map's lock. getStruct takes the same lock
		// again, which Java allows because the lock is reentrant.
		synchronized (chartMap) {
			Set<String> dataSet = chartMap.keySet();
			Iterator<String> dateIt = dataSet.iterator();
			while (dateIt.hasNext()) {
				String date;
				try {
					date = dateIt.next();
				} catch (Exception e) {
					continue;
				}
				// Null bars stay null in the copy; the others go through ChartMainStruct.copy.
				ChartMainStruct value = getStruct(date);
				if (value == null) {
					newChartMainMap.addToMap(date, value);
					continue;
				} else {
					newChartMainMap.addToMap(date, value.copy());
				}
			}
		}
		return newChartMainMap;
	}

}
