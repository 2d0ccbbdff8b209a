/*
 * Holds one chart's bars as parallel lists indexed by bar, so the time, open, high, low, close and
 * volume at index i describe the same bar, and caches indicator results per TiParameter.
 * Calculators read the lists through the getters, addOrUpdate keeps the six lists in step when a
 * bar arrives, and clone gives a copy whose lists can change without affecting the source. Only
 * size and addOrUpdate are synchronized; the getters hand out the live lists.
 */
package com.talrotia.chart.ui.ti;

import com.talrotia.storage.struct.fieldstruct.chartstruct.ChartMainStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OriginalData implements Cloneable{
    List<String> timeList;
    List<Double> openList;
    List<Double> highList;
    List<Double> lowList;
    List<Double> closeList;
    List<Long> volumeList;
    long prevSsVol;
    
    /**
     * Object.clone copies only this reference, so a clone shares the same ChartMainStruct.
     */
    public ChartMainStruct dayWeekMonthUpdateCacheStruct= new ChartMainStruct();

	public String getMaxTime() {
		return maxTime;
	}

	public void setMaxTime(String maxTime) {
		this.maxTime = maxTime;
	}

	String maxTime;
	

	long maxTransNo;

	
		/**
		 * Lookups depend on TiParameter's equals and hashCode; the capacity of 3 only sizes the
		 * initial table.
		 */
		HashMap<TiParameter,List<Double>[]> tiDataMap = new HashMap<TiParameter, List<Double>[]>(3);

		public OriginalData() { }
	
		public List<String> getTimeList() {
	        return timeList;
	    }
	
	    public void setTimeList(List<String> timeList) {
	        this.timeList = timeList;
	    }
	
	    public List<Long> getVolumeList() {
	        return volumeList;
	    }
	
	    public void setVolumeList(List<Long> volList) {
	        volumeList = volList;
	    }
	
	    public List<Double> getOpenList() {
	        return openList;
	    }
	
	    public void setOpenList(List<Double> openList) {
	        this.openList = openList;
	    }
	
	    public List<Double> getHighList() {
	        return highList;
	    }
	
	    public void setHighList(List<Double> highList) {
	        this.highList = highList;
	    }
	
	    public List<Double> getLowList() {
	        return lowList;
	    }
	
	    public void setLowList(List<Double> lowList) {
	        this.lowList = lowList;
	    }
	
	    public List<Double> getCloseList() {
	        return closeList;
	    }
	
	    public void setCloseList(List<Double> closeList) {
	        this.closeList = closeList;
	    }
	    
	    
	
		public List<Double>[] getTiData(TiParameter tiParam) {
			return tiDataMap.get(tiParam);
		}
	
		public List<Double>[] removeTiData(TiParameter tiParam) {
			return tiDataMap.remove(tiParam);
		}
	
		public List<Double>[] setTiData(TiParameter tiParam,List<Double>[] data) {
			return tiDataMap.put(tiParam, data);
		}
	
		/**
		 * Returns the live map, so changes made through it show in getTiData and removeTiData.
		 */
		public HashMap<TiParameter,List<Double>[]> getTiDataMap() {
			return tiDataMap;
		}

		/**
		 * Counts bars by the time list alone; a null list counts as zero.
		 */
		public synchronized int size(){
			return timeList == null ? 0 : timeList.size();
		}

		// Overwrites the bar at index when its time matches gpTime, otherwise inserts a new bar there.
		 public synchronized void addOrUpdate(int index,String gpTime,double o,double h, double l, double c, long vol){
			    // When index equals the current size, the short-circuit skips get and the bar is
			    // appended. With times [a, b]: index 1 with time b overwrites bar 1, index 2
			    // appends, and index 1 with time c inserts before b and shifts it to index 2. An
			    // index above the size makes get throw IndexOutOfBoundsException, and all six
			    // lists must be non-null and of equal length.
			    if(timeList.size()!=index && timeList.get(index).equals(gpTime)){
			    	openList.set(index,o);
			    	highList.set(index,h);
					lowList.set(index,l);
					closeList.set(index,c);
					volumeList.set(index,vol);
				}else{
					timeList.add(index , gpTime);
			    	openList.add(index , o);
					highList.add(index , h);
					lowList.add(index , l);
					closeList.add(index , c);
					volumeList.add(index , vol);
			    }
		    }

		/**
		 * This helper and the two after it copy into a new ArrayList; a null source yields an
		 * empty list rather than null.
		 */
		private List<String> getStringList(List<String> list){
			List<String> list1 = new ArrayList<String>();
			if(list!=null){
				list1.addAll(list);
			}
			return list1;
		}
	
		private List<Double> getDoubleList(List<Double> list){
			List<Double> list1 = new ArrayList<Double>();
			if(list!=null){
				list1.addAll(list);
			}
			return list1;
		}
	
		private List<Long> getLongList(List<Long> list){
			List<Long> list1 = new ArrayList<Long>();
			if(list!=null){
				list1.addAll(list);
			}
			return list1;
		}
	
		@Override
		public OriginalData clone() throws CloneNotSupportedException {
			// super.clone copies field references only, so each list is then replaced with its own
			// copy; a null list in the source comes back empty, which size still reports as zero.
			OriginalData struct = (OriginalData) super.clone();
			struct.setTimeList(getStringList(struct.getTimeList()));
			struct.setOpenList(getDoubleList(struct.getOpenList()));
			struct.setHighList(getDoubleList(struct.getHighList()));
			struct.setLowList(getDoubleList(struct.getLowList()));
			struct.setCloseList(getDoubleList(struct.getCloseList()));
			struct.setVolumeList(getLongList(struct.getVolumeList()));
			// The map itself is copied, but its value arrays and their lists are shared with the
			// source, so changing a cached list in place shows in both objects.
			struct.tiDataMap = (HashMap<TiParameter, List<Double>[]>) tiDataMap.clone();
			return struct;
		}
	
	}
