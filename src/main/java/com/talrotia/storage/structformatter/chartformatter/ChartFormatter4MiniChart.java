/*
 * Builds minute or daily OHLC bar maps for a mini chart from two sources: comma-separated chart
 * history rows and queues of individual trades. Each record's time becomes a bar key of trading
 * day plus HHmm, with the minute grouped by GroupingController for this instance's code and field.
 * formatList merges each row through updateMap, and formatTcpDataToHttpData merges each trade
 * through UpDataMapForSSData. In both, slots 1 to 6 hold open, high, low, close, volume and trans
 * number. Each returns the caller's map after changing it in place, and yields null when the map
 * or today's trading day is missing.
 */
package com.talrotia.storage.structformatter.chartformatter;

import com.talrotia.chart.ui.ti.ChartDataFormatter;
import com.talrotia.storage.struct.fieldstruct.TransQueueStruct;
import com.talrotia.storage.struct.fieldstruct.TransStruct;
import com.talrotia.storage.structformatter.chartformatter.grouping.GroupingController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Pattern;

public class ChartFormatter4MiniChart {

	private String field = "";
	/**
	 * Instrument code used for the trading-day lookup and for the security type that drives minute
	 * grouping.
	 */
	private String code;
	/**
	 * These formatters are not thread-safe; they are only used inside formatList, which is
	 * synchronized on this instance.
	 */
	private SimpleDateFormat formatMinuter;
	private SimpleDateFormat formatDate ;
	
	/**
	 * Both formatters are pinned to Hong Kong time, one by zone ID and one by a fixed +08:00
	 * offset, so keys do not depend on the JVM default zone.
	 */
	public ChartFormatter4MiniChart(String code,String field) {
		super();
		this.code = code;
		this.field = field;
		this.formatMinuter = new SimpleDateFormat("yyyyMMddHHmm");
		this.formatMinuter.setTimeZone(TimeZone.getTimeZone("Hongkong"));
		this.formatDate = new SimpleDateFormat("yyyyMMdd");
		this.formatDate.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
	}
	
	
	/**
	 * Converts each row to a bar keyed by its grouped time and merges it into collection. The
	 * row's split array is itself changed and stored.
	 */
	public synchronized HashMap<String, String[]> formatList(
			List<String> chartList, String mTIInterval,
			HashMap<String, String[]> collection) {

		if(chartList==null || collection ==null)
			return null;

		// Bars are regrouped only when they fall on this trading day; without a trading day
		// nothing is keyed and null is returned.
		String mTradingDay = ChartDataFormatter.getToday(code);
		if(mTradingDay==null) return null;
 
		String[] values;
		String valueString;
		String bartime;
		Pattern commaPtn = Pattern.compile("\\,");
 
		for (int i = 0; i < chartList.size(); i++) {
 
			Date date = null;
			// The appended ",0" becomes the last element, so a six-field row splits into seven
			// values whose index 6 is "0", the slot updateMap reads as trans number.
			valueString = chartList.get(i) + ",0";
			values = commaPtn.split(valueString);
			String dateString = values[0];
 
			try{
				// values[0] holds epoch milliseconds; a non-numeric value leaves date null, so the
				// finally block skips the row instead of aborting the loop.
				date = new Date(Long.parseLong(dateString));
			}catch(NumberFormatException e){
		        e.printStackTrace();
			}finally{
				if(date!=null){
					// Minute intervals give 12-character yyyyMMddHHmm keys, other intervals
					// 8-character yyyyMMdd keys, matching the two lengths DateFormat4HS accepts.
					if (ChartDataFormatter.isMin(mTIInterval))
						bartime = formatMinuter.format(date);
					else
						bartime = formatDate.format(date);
 
					//-- each chart type has its own segmentation method. So be careful if modifying it. --
					String groupedTime = bartime;	//-- time to be shown on the head part of scroll chart: grouped by minutes --
					// Only today's bars are grouped into minute buckets; older bars keep their
					// formatted time as key. DateFormat4HS returns null for other lengths, which
					// drops the row below.
					if(mTradingDay!=null && bartime.indexOf(mTradingDay)==0){
						groupedTime = DateFormat4HS(code,bartime,this.field);
					}
					if( groupedTime!=null && !"".equalsIgnoreCase(groupedTime) && (values!=null) ){
						// Joins bucket and raw time, e.g. grouped D0930 and raw D0931 for day D
						// give "D0930|D0931".
						values[0] = groupedTime + "|" + bartime;
						collection = this.updateMap(groupedTime, values, collection);
						collection.put(groupedTime, values);
					}
				}
			}
 
			
 
		}
		return collection;
	}
	
	/**
	 * Keep the delayed data to HashMap
	 * @param date
	 * @param values
	 * @param collection
	 * @return
	 */
 	public HashMap<String, String[]> updateMap(String date, String[] values, HashMap<String, String[]> collection ){
		// When no bar exists for this key, the row is stored as given in the else branch.
		String[] sourceValues= collection.get(date);
		if(sourceValues!=null){
			// Seven slots let a short stored row still gain a trans-number slot at index 6; index
			// 0 keeps the stored key text.
			String[] newVaules = new String[7];
			for(int i=0; i< sourceValues.length && i < newVaules.length; i++){
				newVaules[i] = sourceValues[i];
			}
 
			// old data
			Double oldHigh = (sourceValues[2]==null || "".equals(sourceValues[2]))?0.0:Double.parseDouble(sourceValues[2]);
			// new data;
			Double newHigh = (values[2]==null || "".equals(values[2]))?0.0:Double.parseDouble(values[2]);
			// old data
			Double oldLow = (sourceValues[3]==null || "".equals(sourceValues[3]))?0.0:Double.parseDouble(sourceValues[3]);
			// new data;
			Double newLow = (values[3]==null || "".equals(values[3]))?0.0:Double.parseDouble(values[3]);
			// old data
			Long oldVolum = (sourceValues[5]==null || "".equals(sourceValues[5]))?0L:Long.parseLong(sourceValues[5]);
			// new data
			Long newVolum = (values[5]==null || "".equals(values[5]))?0L:Long.parseLong(values[5]);
 
			// old data
			Double oldOpen = (sourceValues[1]==null || "".equals(sourceValues[1]))?0.0:Double.parseDouble(sourceValues[1]);
			// new data
			Double newOpen = (values[1]==null || "".equals(values[1]))?0.0:Double.parseDouble(values[1]);
			// old data
			Double oldClose = (sourceValues[4]==null || "".equals(sourceValues[4]))?0.0:Double.parseDouble(sourceValues[4]);
			// new data
			Double newClose = (values[4]==null || "".equals(values[4]))?0.0:Double.parseDouble(values[4]);
 
			// new data
			Long newTransno = (values[6]==null || "".equals(values[6]))?0L:Long.parseLong(values[6]);
			// A stored row without index 6 takes the new number, so the comparison below does not
			// replace it.
			Long oldTransno;
			if(sourceValues.length>6)
				oldTransno = (sourceValues[6]==null || "".equals(sourceValues[6]))?0L:Long.parseLong(sourceValues[6]);
			else
				oldTransno = newTransno;
 
			if(newTransno > oldTransno)
				newVaules[6] = values[6];
 
			// Price fields move only when volume grew or the new row has no volume; a smaller
			// non-zero volume counts as stale. Example: stored high 12, low 9, volume 500 and new
			// high 13, low 8.5, close 12, volume 600 give high 13, low 8.5, close 12, volume 600.
			if(newVolum>oldVolum||newVolum==0){
 
				if(newVolum>oldVolum){
					newVaules[5] = values[5];
				}
 
				if(oldHigh<newHigh){
					newVaules[2] = values[2];
				}
				// A zero low means unset, so the first positive low wins; 0.0000001 treats tiny
				// values as zero.
				if(newLow>0.0000001&&(oldLow==0.0||oldLow>newLow)){
					newVaules[3] = values[3];
				}
				if(newClose>0.0000001){
					newVaules[4] = values[4];
				}
				if(oldOpen==0.0&&newOpen>0.0000001){
					newVaules[1] = values[1];
				}
 
			}
			// A positive new open overwrites the stored one whatever the volume check above
			// decided.
			if(newOpen>0.0000001){
				newVaules[1] = values[1];
			}
			if(newClose == oldClose && newHigh == oldHigh && newLow == oldLow && newVolum == oldVolum)
				return collection;
			else
				synchronized (collection) {
					collection.put(date, newVaules);
					return collection;
				}
		}else{
			synchronized (collection) {
				collection.put(date, values);
			}
		}
		return collection;
	}
 	
	/**
	 * Keep the TCP delayed data to HashMap
	 * @param tqs
	 * @param HsData
	 * @return
	 */
	 public synchronized HashMap<String, String[]> formatTcpDataToHttpData(TransQueueStruct tqs, HashMap<String, String[]> HsData) {
		 // A null trade queue returns the map unchanged (null stays null); a null map returns
		 // null.
		 if(tqs == null){
			if(HsData == null)
				return null;
			else 
				return HsData;
		}
		 if(HsData==null)
			 return null;
 
		String mTradingDay = ChartDataFormatter.getToday(code);
		if(mTradingDay==null) return null;
		Vector<TransStruct> transStructs = tqs.getTransQueueStruct();
 
		String time = "";
		String realTime = "";
		String newRealTime ;
		for(TransStruct ts : transStructs){
 
			String transType = ts.getTransType();
			// A missing type becomes a blank so it passes the filter below together with "U";
			// trades of any other type are skipped.
			if(transType==null||transType.equals(""))transType=" ";
 
			if(transType.equals(" ")||transType.equals("U")){
				String[] data = new String[6];
				data[0] = ts.getPrice().toString();
				data[1] =  ts.getVolume().toString();
				data[2] = ts.getTransType();
				data[3] = ts.getBidAskFlag();
				String dateString = ts.getTime();
				// Trade time is read as "HH:mm..."; e.g. "09:31:15" gives "09" and "31", which
				// TimeFormat groups into the bar minute.
				String[] dates = dateString.split(":");
				String groupedTime = TimeFormat(dates[0], dates[1]);
				String date = mTradingDay+groupedTime;
				if(time.equals("")){
					time = date;
				}
 
				// realTime keeps the latest day plus HHmm seen so far in this queue. String order
				// matches time order while hours and minutes are two digits.
				newRealTime = mTradingDay+dates[0]+dates[1];
				if(newRealTime.compareTo(realTime)>0){
					realTime = newRealTime;
				}
 
				data[4] = ts.getPrice().toString();
				data[5] = ts.getTransNo();
				// Keep the delayed data to HashMap
				if( realTime!=null && !"".equals(realTime) && (data!=null) ){
					synchronized (HsData) {
						// Slot 4 carries bar key and latest real minute, e.g. "D0930|D0931";
						// UpDataMapForSSData reads the key part back out.
						data[4] = date+ "|" + realTime;
						HsData = UpDataMapForSSData(date, data, HsData);
					}
				}
			}
		}
		return HsData;
	 }
	 
	 /**
	  * Merges one trade into the bar at key. The trade price first forms a one-trade bar with
	  * equal open, high, low and close, which is then combined with the stored bar.
	  */
	 private HashMap<String,String[]> UpDataMapForSSData(String key, String[] newData, HashMap<String, String[]> HsData){
		 if(HsData.containsKey(key)){
			 String[] temData = new String[7];
			 String[] oldData = HsData.get(key); //for update
			 // Writes "0" into the stored array itself so the parsing below gets a number.
			 if(oldData[6]==null||oldData[6].length()==0){
				 oldData[6] = "0";
			 }
			 String price = newData[0];
			 temData[0] = newData[4].split("\\|")[0];
			 temData[1] = price;
			 temData[2] = price;
			 temData[3] = price;
			 temData[4] = price;
			 if(newData[5]!=null&&!newData[5].equals("")){
				String transno = newData[5];
				// Volume accumulates only for a trans number above the stored one, so a replayed
				// trade is not counted twice. E.g. stored 500 at trans 40 plus 100 at trans 41
				// gives 600 and 41, while a repeat of trans 40 keeps 500 and 40.
				if(Long.valueOf(transno)>Long.valueOf(oldData[6])){
					if(newData[1]!=null&&!newData[1].equals("")){
						String volume = newData[1];
						Long oldVolume = Long.valueOf(oldData[5]);
						if(oldVolume!=null&&Long.valueOf(oldVolume)>0L){
							volume = String.valueOf(Long.valueOf(volume)+Long.valueOf(oldVolume));
						}
						temData[5] = volume;
						temData[6] = transno;
					}
				}else{
					temData[5] = oldData[5];
					temData[6] = oldData[6];
				}
			 }else if(newData[1]!=null&&!newData[1].equals("")){
					String volume = newData[1];
					Long oldVolume = Long.valueOf(oldData[5]);
					if(oldVolume!=null&&Long.valueOf(oldVolume)>0L){
						volume = String.valueOf(Long.valueOf(volume)+Long.valueOf(oldVolume));
					}
					temData[5] = volume;
					temData[6] = oldData[6];
			 }else{
				 	temData[5] = oldData[5];
				 	temData[6] = oldData[6];
			 }
 
			Double oldOpen = Double.parseDouble(oldData[1]);
			Double newOpen = Double.parseDouble(temData[1]);
 
			Double oldHigh = Double.parseDouble(oldData[2]);
			Double newHigh = Double.parseDouble(temData[2]);
 
			Double oldLow = Double.parseDouble(oldData[3]);
			Double newLow = Double.parseDouble(temData[3]);
 
			Double oldClose = Double.parseDouble(oldData[4]);
			Double newClose = Double.parseDouble(temData[4]);
 
			Long oldVolume = Long.parseLong(oldData[5]);
			Long newVolume = Long.parseLong(temData[5]);
 
			Long oldTransno = Long.parseLong(oldData[6]);
			Long newTransno = Long.parseLong(temData[6]);
 
			String[] finalData = new String[7];
 
			if(newTransno>oldTransno){ // Keep the higher trans no for a bar data.
				finalData[6] = String.valueOf(newTransno);
			}
			else finalData[6] = String.valueOf(oldTransno);
 
			// After a repeated trade the accumulated volume equals the old one, so the else branch
			// keeps the stored bar. Example: stored open 10, high 10.5, low 9.8, close 10.2,
			// volume 500 plus a trade at 10.6 for 100 give open 10.0, high 10.6, low 9.8, close
			// 10.6, volume 600.
			if(newVolume>oldVolume||newVolume==0){
 
				if(newVolume>oldVolume){
					finalData[5] = String.valueOf(newVolume);
				}
				else {
					finalData[5] = String.valueOf(oldVolume);
				}
				//Determine the highest price as high price.
				if(oldHigh<newHigh){
					finalData[2] = String.valueOf(newHigh);
				}
				else finalData[2] = String.valueOf(oldHigh);
				//Determine the lowest price as low price.
				if(newLow>0.0000001){
					//If new data are found first or the new low is less than old data, we choose the "latest" data as low price.
					if((oldLow ==0.0)||oldLow>newLow){ 
						finalData[3] = String.valueOf(newLow);
					}
					else {
						finalData[3] = String.valueOf(oldLow);
					}
				}
				else finalData[3] = String.valueOf(oldLow);
 
				if(newClose>0.0000001){
					finalData[4] = String.valueOf(newClose);
				}
				else finalData[4] = String.valueOf(oldClose);
 
				//Determine the first non-zero price as open price.
				if(oldOpen==0.0&&newOpen>0.0000001){ 
					finalData[1] = String.valueOf(newOpen);
				}
				else finalData[1] = String.valueOf(oldOpen);
 
			}else{ // Old data case. Prevent technically invalid.
				finalData[1] = String.valueOf(oldOpen);
				finalData[2] = String.valueOf(oldHigh);
				finalData[3] = String.valueOf(oldLow);
				finalData[4] = String.valueOf(oldClose);
				finalData[5] = String.valueOf(oldVolume);
				finalData[6] = String.valueOf(oldTransno);
			}
			// Open comes from the trade only while the stored open is effectively zero; this
			// overrides both branches above.
			if(oldOpen<0.0000001&&newOpen>0.0000001){
				finalData[1] = String.valueOf(newOpen);
			}
			else finalData[1] = String.valueOf(oldOpen);
 
			// A merged bar keeps "key|realTime" in slot 0, whereas a new bar stores only the key.
			finalData[0] = newData[4];
 
			if(newClose == oldClose && newHigh == oldHigh && newLow == oldLow && newVolume == oldVolume)
				return HsData;
			else{
				// The bar is stored only when all four prices are non-blank.
				if(!finalData[1].trim().equals("") && !finalData[2].trim().equals("") && !finalData[3].trim().equals("") && !finalData[4].trim().equals("")){ 
					HsData.put(key, finalData);
				}
			}
	 	}else{
			// New bar: all four prices start at the trade price. Volume is re-rendered through
			// Long, so "0300" becomes "300"; a missing volume becomes "0".
			String price = newData[0];
			String[] temData = new String[7];
			temData[0] = newData[4].split("\\|")[0];
			temData[1] = price;
			temData[2] = price;
			temData[3] = price;
			temData[4] = price;
			temData[6] = newData[5];
			if(newData[1]!=null&&!newData[1].equals("")){
				String volume = newData[1];
				volume = String.valueOf(Long.valueOf(volume));
				temData[5] = volume;
			}else{
				temData[5] = "0";
			}
 
			if(!temData[1].trim().equals("") && !temData[2].trim().equals("") && !temData[3].trim().equals("") && !temData[4].trim().equals("")){
				HsData.put(key, temData);
			}
		}
		 return HsData;
	 }
	
	 /**
	     * Get proper date string for Hong Kong market.
	     * @param daydate
	     * @return
	     */
	    private static synchronized String DateFormat4HS(String code, String daydate, String fid){
	    	String resultStamp = null;
	    	
	    	// Twelve characters are day plus HHmm; the HHmm part is regrouped by security type of
	    	// the code and chart type of the field. Eight characters are daily data, returned as
	    	// is; any other length gives null.
	    	if(daydate.length() == 12){
	    		String day = daydate.substring(0, 8);
	    		String time = daydate.substring(8);
	    		int chartType = ChartDataFormatter.GetChartType(fid);
	    		int secType = GroupingController.getSecurityType(code);
	    		time = GroupingController.groupMin(code, secType, chartType, time);
	    		resultStamp = day + time;
	    	}else if(daydate.length() == 8){	// if length is 8, it is daily data.
	    		resultStamp = daydate;
	    	}
	    	
	    	return resultStamp;
	    }
	    
	    /**
	     * Applies the same grouping as DateFormat4HS to one trade minute using this instance's
	     * code and field; "09" and "31" are passed as "0931".
	     */
	    public synchronized String TimeFormat(String hour, String min) {
	    	
	    	// secType comes from getSecurityType, as in DateFormat4HS.
	    	int secType = 0;
	    	
	    	secType = GroupingController.getSecurityType(code);
	    	
	    	int chartType = ChartDataFormatter.GetChartType(field);
	    	
	    	String resultStamp = GroupingController.groupMin(code, secType, chartType, hour + min);
	    	
	    	return resultStamp;
	    }
	
}
