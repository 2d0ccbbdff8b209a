/*
 * Builds daily-based candlestick data (open, high, low, close, volume per day) from history rows
 * and single field updates, and keeps a per-code, per-field cache of technical indicator settings.
 * formatList parses each comma-separated row into a ChartMainStruct keyed by its yyyyMMdd date.
 * For fields I101, I102, I104 and I105 it then merges the two latest bars when they fall in the
 * same week or month. If the tiMap cache holds entries for the current code and field, it hands
 * the data to TiChandler. setTI(Map) fills that cache, and formatList reads it on later calls.
 */
package com.talrotia.storage.structformatter.chartformatter;

import com.talrotia.chart.ui.ti.ChartDataFormatter;
import com.talrotia.chart.ui.ti.TiChandler;
import com.talrotia.storage.struct.fieldstruct.chartstruct.ChartData;
import com.talrotia.storage.struct.fieldstruct.chartstruct.ChartMainMap;
import com.talrotia.storage.struct.fieldstruct.chartstruct.ChartMainStruct;
import com.talrotia.storage.structformatter.FieldFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class D_ChartFormatter  extends FieldFormatter implements ChartFormatter {
	private static D_ChartFormatter chartFormatter;
	/**
	 * Shared parser with the JVM default time zone; only DailyGroup uses it, and that method is
	 * static synchronized, so parses are serialized on the class lock.
	 */
	private static SimpleDateFormat sfd4Day=new SimpleDateFormat("yyyyMMdd");
	ChartData chartData;
	/**
	 * Indicator cache: code -> field -> indicator name -> parameters; only the outer map is
	 * synchronized, the nested HashMaps are created by setTI.
	 */
	private Map<String,Map<String,Map<String,Object[]>>> tiMap=Collections.synchronizedMap(new HashMap<String,Map<String,Map<String,Object[]>>>());
	private  D_ChartFormatter(){
	}
	public static final String MAINTI="MAIN";
    public static final String RSI="RSI";
	
	/**
	 * Lazily creates the single instance; synchronizing on the class keeps concurrent first
	 * callers from creating two.
	 */
	public synchronized static D_ChartFormatter getInstance(){
		if(chartFormatter==null){
			chartFormatter=new D_ChartFormatter();
		}
		return chartFormatter;
	}
	
	/**
	 * Folds the older of the two latest bars into the newer one when both fall in the same
	 * calendar week (I101, I104) or month (I102, I105), judged by getLatestTwoDate; any other fid
	 * leaves chartData untouched.
	 */
	private static synchronized void DailyGroup(ChartData chartData,String fid){
		boolean isNeed2Combine=false;
		GregorianCalendar time1=new GregorianCalendar();
		GregorianCalendar time2=new GregorianCalendar();
		
		if("I101".equalsIgnoreCase(fid)||"I102".equalsIgnoreCase(fid)||"I104".equalsIgnoreCase(fid)||"I105".equalsIgnoreCase(fid)){
			String[] max2 = chartData.getLatestTwoDate();
			// Needs exactly two date strings; a null or shorter array skips merging entirely.
			if(max2!=null&&max2.length==2){
				try {
		    		Date date1=sfd4Day.parse(max2[0]);
		    		time1.setTime(date1);
		    		Date date2=sfd4Day.parse(max2[1]);
		    		time2.setTime(date2);
		    	} catch (ParseException e) {
		    		// An unparsable date clears max2, which blocks both the period check and the
		    		// merge below.
		    		max2=null;
		    		e.printStackTrace();
		    	}
		    	if(max2!=null){
			    	if("I101".equalsIgnoreCase(fid)){
			    		// Week numbers repeat every year, so the year is compared too; a week that
			    		// spans New Year can still split into two bars.
			    		if(time1.get(GregorianCalendar.WEEK_OF_YEAR)==time2.get(GregorianCalendar.WEEK_OF_YEAR)&&time1.get(GregorianCalendar.YEAR)==time2.get(GregorianCalendar.YEAR)){
			    			//当前期最新日k线与下期第一根日K线在同一周,两根日k合并
			    			isNeed2Combine=true;
				    	}
			    	}else if("I102".equalsIgnoreCase(fid)){
			    		if(time1.get(GregorianCalendar.MONTH)==time2.get(GregorianCalendar.MONTH)&&time1.get(GregorianCalendar.YEAR)==time2.get(GregorianCalendar.YEAR)){
			    			//当前期最新日k线与下期第一根日K线在同一月,两根日k合并
			    			isNeed2Combine=true;
				    	}
			    	}else if("I104".equalsIgnoreCase(fid)){
			    		if(time1.get(GregorianCalendar.WEEK_OF_YEAR)==time2.get(GregorianCalendar.WEEK_OF_YEAR)&&time1.get(GregorianCalendar.YEAR)==time2.get(GregorianCalendar.YEAR)){
			    			//当前期最新日k线与下期第一根日K线在同一周,两根日k合并
			    			isNeed2Combine=true;
				    	}
			    	}else if("I105".equalsIgnoreCase(fid)){
			    		if(time1.get(GregorianCalendar.MONTH)==time2.get(GregorianCalendar.MONTH)&&time1.get(GregorianCalendar.YEAR)==time2.get(GregorianCalendar.YEAR)){
			    			//当前期最新日k线与下期第一根日K线在同一月,两根日k合并
			    			isNeed2Combine=true;
				    	}
			    	}
		    	}
		    	// Example: max2[0] {open 10, high 12, low 9, vol 100} and max2[1] {open 11, high
		    	// 11.5, low 8.5, vol 50} become one bar under max2[1] with open 10, high 12, low
		    	// 8.5, vol 150 and max2[1]'s close.
		    	if(isNeed2Combine){
		    		ChartMainStruct chartMainStruct1 = chartData.getMainMap().getStruct(max2[0]);
		    		ChartMainStruct chartMainStruct2 = chartData.getMainMap().getStruct(max2[1]);
		    		
		    		chartMainStruct2.setOpen(chartMainStruct1.getOpen());
		    		// The 0.00001 tolerance keeps float noise from replacing an equal high; the
		    		// low check below uses the same margin.
		    		if(chartMainStruct1.getHigh()-chartMainStruct2.getHigh()>0.00001){
		    			chartMainStruct2.setHigh(chartMainStruct1.getHigh());
		    		}
		    		if(chartMainStruct1.getLow()-chartMainStruct2.getLow()<-0.00001){
		    			chartMainStruct2.setLow(chartMainStruct1.getLow());
		    		}
		    		chartMainStruct2.setVolume(chartMainStruct1.getVolume()+chartMainStruct2.getVolume());
		    		// Removing max2[0] only after its values are copied leaves a single bar keyed
		    		// by max2[1].
		    		chartData.removeOneFromMainChart(max2[0]);
		    	}
			}
		}
	}
	/**
	 * Turns one field update into a fresh ChartMainStruct with just the matching value set, chosen
	 * by dataField. It returns null when no trading day is known for code or the value is blank.
	 */
	@Override
	public synchronized Object formatString(String value) {
		ChartMainStruct struct=null;
		String mTradingDay=ChartDataFormatter.getToday(code);
		if(mTradingDay==null)return struct;
		
		String valueString=value;
		if(valueString==null||valueString.trim().equals(""))return struct;
		else{
			struct=new ChartMainStruct();
			// Field codes: 34 close, 37 and 38 volume, 54 open, 41 high, 42 low; other codes yield
			// an empty struct, and an unparsable number throws NumberFormatException.
			if(dataField.equals("34")){	
				Double valueD = Double.valueOf(valueString);	
				// A zero close is dropped, so the struct keeps its default close.
				if(valueD != 0)
					struct.setClose(valueD);
			}else if(dataField.equals("37")){		
			
				Long valueL = Long.valueOf(valueString);			
				struct.setVolume(valueL);
			}else if(dataField.equals("38")){
				Long valueL = Long.valueOf(valueString);
				struct.setVolume(valueL);
			
			}else if(dataField.equals("54")){

				Double valueD = Double.valueOf(valueString);
				struct.setOpen(valueD);
			}else if(dataField.equals("41")){
				Double valueD = Double.valueOf(valueString);
				// High is set only when it exceeds the struct's current high, and low only when
				// lower or when the current low is 0, so a zero low never replaces a real one.
				if(struct.getHigh()<valueD)
					struct.setHigh(valueD);
			}else if(dataField.equals("42")){
				Double valueD = Double.valueOf(valueString);
				if(valueD != 0)
				    if((struct.getLow()>valueD||struct.getLow()==0))
					     struct.setLow(valueD);
			}
		}
		return struct;
	}

	/**
	 * Builds a detached copy of the main map, skipping any bar whose close, high, low, open or
	 * volume is 0. Copied bars keep date and newLine but not the updateFromHS flag, and the stock
	 * code is carried over.
	 */
	public synchronized ChartData getClone(ChartData chartData) {
		
		ChartData clone=new ChartData();

		clone.setStockStock(chartData.getStockStock());

		ChartMainMap cloneMain=clone.getMainMap();
		ChartMainMap main=chartData.getMainMap();
		
		Map<String, ChartMainStruct> mainMap = main.getMap();
		int i=0;
		Iterator<String> keyit=mainMap.keySet().iterator();
		String key;
		ChartMainStruct chartMainStruct;
		while (keyit.hasNext()) {
			key= keyit.next();
			
			chartMainStruct = mainMap.get(key);
			if(chartMainStruct.getClose()!=0&&chartMainStruct.getHigh()!=0&&chartMainStruct.getLow()!=0&&chartMainStruct.getOpen()!=0&&chartMainStruct.getVolume()!=0){
				ChartMainStruct cloneStruct=new ChartMainStruct();
				cloneStruct.setClose(chartMainStruct.getClose());
				cloneStruct.setDate(chartMainStruct.getDate());
				cloneStruct.setHigh(chartMainStruct.getHigh());
				cloneStruct.setLow(chartMainStruct.getLow());
				cloneStruct.setNewLine(chartMainStruct.isNewLine());
				cloneStruct.setOpen(chartMainStruct.getOpen());
				cloneStruct.setVolume(chartMainStruct.getVolume());
				cloneMain.addToMap(key, cloneStruct);
			}
			i++;
		}
		return clone;
	}
	
	/**
	 * Parses history rows of the form "millis,open,high,low,close,volume" into a new ChartData. A
	 * missing trading day returns null, a null list returns null, and a row with fewer than six
	 * parts throws.
	 */
	@Override
	public synchronized Object formatList(List<String> value) {
		String mTradingDay=ChartDataFormatter.getToday(code);
		if(mTradingDay==null)return null;
				
			ChartData chartData=null;
			if(value!=null){
				List<String> chartList=value;
				Date date;
				ChartMainStruct chartMainStruct;
				String maxDate = null;
				String realDate;
				Set<String> refreshKeysSet;
				ChartMainMap chartMainMap;
				if(chartData==null){
					chartData=new ChartData();
				}
				
				chartMainMap = chartData.getMainMap();
				refreshKeysSet = chartData.getRefreshKeySet();
				for(int i=0;i<chartList.size();i++){
					chartMainStruct=new ChartMainStruct();
					String valueString=chartList.get(i);
					String[] values=valueString.split(",");
		    		String dateString;
		    		String open;
		    		String high;
		    		String low;
		    		String close;
		    		String volume;
					dateString=values[0];
		    		date=new Date(Long.parseLong(dateString));
		    		// Dates are bucketed in GMT+08:00, so a timestamp near midnight UTC lands on
		    		// the following local day.
		    		SimpleDateFormat format=new SimpleDateFormat("yyyyMMdd");
		    		format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		    		realDate=format.format(date);					
		    		// maxDate is simply the first row's date; it is later passed to
		    		// setRealtime4LastRecord.
		    		if(maxDate==null)maxDate=realDate;
		    		refreshKeysSet.add(realDate);
		    		chartMainStruct.setDate(realDate);
		    		open=values[1];
		    		chartMainStruct.setOpen(Double.valueOf(open));
		    		high=values[2];
		    		chartMainStruct.setHigh(Double.valueOf(high));
		    		low=values[3];
		    		chartMainStruct.setLow(Double.valueOf(low));
		    		close=values[4];
		    		chartMainStruct.setClose(Double.valueOf(close));
		    		volume=values[5];
		    		chartMainStruct.setVolume(	Long.valueOf(volume));
		    		chartMainStruct.setNewLine(true);
		    		chartMainStruct.setUpdateFromHS(true);
		    		// Rows are stored under their yyyyMMdd key and each key is also added to the
		    		// refresh set.
		    		chartMainMap.updateMap(realDate, chartMainStruct);
				}
				
				// Merging runs once after all rows are loaded, so it sees the final two latest
				// dates.
				if("I101".equalsIgnoreCase(field)||"I102".equalsIgnoreCase(field)||"I104".equalsIgnoreCase(field)||"I105".equalsIgnoreCase(field)){
//					周K，月k  合并
					DailyGroup(chartData, field);
				}
				
				// Indicators are computed only when setTI has already cached a non-empty entry for
				// this code and field.
				if(tiMap.get(code)!=null&&tiMap.get(code).get(field)!= null&&tiMap.get(code).get(field).size()>0){
					chartData.setDisTI(true);
					TiChandler.tiHandler(true, chartData, tiMap.get(code).get(field));
				}
				
				if(chartData!=null){
					chartData.setStockStock(code);
					chartData.setRealtime4LastRecord(maxDate);
				}				
			}
			return chartData;
		}
	
	/**
	 * Unused list variant; it caches nothing and returns null.
	 */
	@Override
	public synchronized ChartData setTI(String code, String field, List<String> tiNames) {
		return null;
	}

	@Override
	public String getField() {

		return null;
	}
	
	/**
	 * 设置指示缓存
	 */
	@Override
	public ChartData setTI(String code, String field, Map<String, Object[]> tiNames) {
		// Merges tiNames into the cache for code and field, creating the nested maps on first use;
		// keys already present are overwritten. It always returns null, and the cache takes effect
		// on the next formatList call.
		ChartData chartTiData = null;
		Map<String, Map<String, Object[]>> map = tiMap.get(code);
		if(map == null){
			map = new HashMap<String, Map<String,Object[]>>();
			tiMap.put(code, map);
		}
		
		Map<String, Object[]> cacheMap = map.get(field);
		if(cacheMap == null){
			cacheMap = new HashMap<String, Object[]>();
			map.put(field, cacheMap);
		}
		
		cacheMap.putAll(tiNames);
		
		if(chartTiData != null){
			if(tiMap.get(code)!=null&&tiMap.get(code).get(field)!= null&&tiMap.get(code).get(field).size()>0){
				TiChandler.setTime(0);
				chartData.setDisTI(true);
				TiChandler.tiHandler(true, chartData, cacheMap);
			}
		}
		return chartTiData;
	}
}
