/*
 * Turns price rows and pushed updates into chart bars, and computes technical indicator series
 * from them. createChartData sorts comma-separated rows (epoch millis, open, high, low, close,
 * volume), merges them into bars for an interval field code, and returns an OriginalData holding
 * parallel time, OHLC and volume lists. Both setReturnCodeData methods later merge live records
 * into that same object, using its maxTime, maxTransNo and prevSsVol fields to skip stale records
 * and to count snapshot volume once. Bucketing uses TimeGroupper objects anchored at a fixed
 * midnight in GMT+8, the same zone used to format bar labels. calTiData feeds an OriginalData to a
 * calculator picked by parameter class.
 */
package com.talrotia.chart.ui.ti;

import android.text.TextUtils;

import com.talrotia.chart.ui.ti.parameter.BBollParameter;
import com.talrotia.chart.ui.ti.parameter.BWParameter;
import com.talrotia.chart.ui.ti.parameter.DmiParameter;
import com.talrotia.chart.ui.ti.parameter.EnvParameter;
import com.talrotia.chart.ui.ti.parameter.MaParameter;
import com.talrotia.chart.ui.ti.parameter.MacdParameter;
import com.talrotia.chart.ui.ti.parameter.MomParameter;
import com.talrotia.chart.ui.ti.parameter.ObvParameter;
import com.talrotia.chart.ui.ti.parameter.PBParameter;
import com.talrotia.chart.ui.ti.parameter.RocParameter;
import com.talrotia.chart.ui.ti.parameter.SarParameter;
import com.talrotia.chart.ui.ti.parameter.SriParameter;
import com.talrotia.chart.ui.ti.parameter.StcParameter;
import com.talrotia.chart.ui.ti.parameter.VolParameter;
import com.talrotia.chart.ui.ti.parameter.WillianParameter;
import com.talrotia.global.MQS;
import com.talrotia.storage.staticdata.TradingTimeInfo;
import com.talrotia.storage.struct.fieldstruct.chartstruct.ChartMainStruct;
import com.talrotia.storage.structformatter.chartformatter.grouping.GroupingController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class ChartDataFormatter {
	 	/**
	 	 * Shared by formatting, parsing and grouping, so bucket boundaries and formatted labels
	 	 * agree on the same day and minute.
	 	 */
	 	static TimeZone TIMEZONE  = TimeZone.getTimeZone("GMT+08:00");
		/**
		 * Midnight in TIMEZONE of the anchor day. FloorRegularGroupper counts segments from it, so
		 * the anchor's weekday sets where week segments start.
		 */
		final static long Date_19800107;
		
	 	/**
	 	 * Trading-day strings cached by getToday, which reads MQS only while a field is still
	 	 * null.
	 	 */
	 	public static String TRADINGDAY_HK = null;
	 	public static String TRADINGDAY_SH = null;
	 	
	 	/**
	 	 * Read only in setReturnCodeDataForMinute: on a first integration, a record whose time
	 	 * equals it adds no volume to an existing bar.
	 	 */
	 	public static String httpLastTime = null;
	 
		static{
			Calendar cal = Calendar.getInstance(TIMEZONE);
			// Clearing first zeroes hour, minute, second and millisecond, so the current time of
			// day does not leak into the anchor.
			cal.clear();
			cal.set(1980, Calendar.JANUARY, 7);
			Date_19800107 = cal.getTimeInMillis();
		}

	 	/**
	 	 * Merges pushed trade records into minute bars in place. A record is applied only if its
	 	 * time is not earlier than chartData.maxTime and its transaction number is absent or not
	 	 * below maxTransNo. Each applied record then moves both marks forward. Returns false on
	 	 * every path.
	 	 */
	 	public static boolean setReturnCodeDataForMinute( Map<String, Object> fieldValueMap,String  mTIInterval,  String returnCode, OriginalData chartData, boolean isFirstIntegration) {
			List<HashMap<String, String[]>>returnData = (List<HashMap<String, String[]>>) fieldValueMap.get(mTIInterval);
			if(returnData.size() > 0 ){
			 	 List<String> 	tL = chartData.timeList;
			 	 List<Long> 	vL = chartData.volumeList;
			 	 List<Double>	oL = chartData.openList;
			 	 List<Double>	hL = chartData.highList;
			 	 List<Double>	lL = chartData.lowList;
			 	 
			 	 for(int index = 0; index < returnData.size(); index++){
					 // Each list element is a map, and its first entry's value is a record: [0]
					 // price, [1] volume, [4] "groupTime|time", [5] transaction number, which may
					 // be empty.
					 HashMap<String, String[]> temMap = returnData.get(index);
					 // only the first entry of each record map is used
					 Iterator<Map.Entry<String, String[]>> iterator = temMap.entrySet().iterator();
					 if(iterator.hasNext()){
						 Map.Entry<String, String[]> entry = iterator.next();
						 String[] recData = entry.getValue();
						 
						 // The pipe is escaped because split takes a regex. A record without
						 // exactly two parts is skipped.
						 String[] groupTime_realTime = recData[4].split("\\|");
						 if(groupTime_realTime.length == 2){
								String time = groupTime_realTime[1];
							    String groupTime = groupTime_realTime[0];
							    
								 // The first record seeds maxTime, so it passes the check below.
								 if(chartData.maxTime==null)chartData.maxTime = time;
								 // A plain string comparison, chronological for equal-width
								 // yyyyMMddHHmm strings.
								 if(time.compareTo(chartData.maxTime) >= 0){
									 long recTransNo = -1;								 
									 // An empty field leaves -1, which passes the next check
									 // whatever maxTransNo is. With maxTransNo 120, record 118 is
									 // skipped and 120 is applied.
									 if(recData[5].length()>0)recTransNo = Long.parseLong(recData[5]);									
									 if(recTransNo < 0 || recTransNo >= chartData.maxTransNo){
										 double recPrice = Double.parseDouble(recData[0]);
										 long recVol = Long.parseLong(recData[1]);
										 
										 // Needs tL sorted ascending. It returns the bar's index,
										 // or -(insertion point)-1 when no bar has this group
										 // label.
										 int fillI = Collections.binarySearch(tL, groupTime);
										 double o, h, l, c;
										 long vol;
										 if(fillI >= 0){
											 o = oL.get(fillI);
											 h = hL.get(fillI);
											 h = Math.max(h, recPrice);
											 l = lL.get(fillI);
											 l = Math.min(l, recPrice);
											 c = recPrice;
											 // The existing bar keeps its volume instead of adding
											 // recVol.
											 if(isFirstIntegration&&httpLastTime!=null&&time.compareTo(httpLastTime)==0){
												 vol =vL.get(fillI);
											 }else
											 vol = vL.get(fillI) + recVol;

										 } else {
											 // Decodes the insertion point. If tL holds labels
											 // ending 0930 and 0931 and groupTime ends 0932, the
											 // search returns -3, giving 2, so the bar is
											 // appended.
											 fillI = - fillI - 1;
											 o = h = l = c = recPrice;
											 vol = recVol;
										 }
										 // Given either a found index or the insertion point for a
										 // new bar.
										 chartData.addOrUpdate(fillI, groupTime, o, h, l, c, vol);
										 chartData.maxTime = time;
										 chartData.maxTransNo = recTransNo;
									 }
								 }							 
						 }
					 }
				 }					
			 	
			}
		 
			return false;
	} 
	 	
	 
	 	
	 	/**
	 	 * Folds snapshot structs into the last daily, weekly or monthly bar. The bar's label is
	 	 * the code's trading day from getToday. A new bar is opened when the list is empty, or
	 	 * when the last label is neither today nor in today's group. Returns false on every path.
	 	 */
	 	public static boolean setReturnCodeDataForDayWeekMonth( Map<String, Object> fieldValueMap, String mTIInterval, String returnCode, OriginalData chartData, boolean isFirstIntegration){
	 		List<ChartMainStruct> structList = (List<ChartMainStruct>) fieldValueMap.get(mTIInterval);
	 		if(structList == null || structList.size() <= 0){
	 			return false;
	 		}
	 		String groupTime = getToday(returnCode);
	 		boolean newAdded = false;
	 		int fillI=-1;
	 		List<String>   tList = chartData.timeList; 
		 	List<Long>	   vList = chartData.volumeList;
		 	List<Double>   oList = chartData.openList;
		 	List<Double>   hList = chartData.highList;
		 	List<Double>   lList = chartData.lowList;
		 	List<Double>   cList = chartData.closeList;
		 	 
		 	if(tList.size()>0){
		 		fillI = tList.size()-1;
		 		// isSameGroup lets a week or month bar keep absorbing later days instead of
		 		// opening a new bar.
		 		if(!groupTime.equals(tList.get(fillI)) && !isSameGroup(mTIInterval, groupTime, tList.get(fillI)))newAdded = true;
		 	}else newAdded = true;
		 	// This cache struct lives on chartData, so fields set in earlier calls stay until a
		 	// later struct overwrites them.
		 	ChartMainStruct finalStruct = chartData.dayWeekMonthUpdateCacheStruct;
		 	ChartMainStruct tmpStruct = null;
			for(int i=0;i<structList.size();i++){
				tmpStruct = structList.get(i);
				// Later non-zero values overwrite earlier ones, so the last non-zero value in the
				// list wins for each price and the transaction number. Volume keeps the largest
				// value seen.
				if(tmpStruct.getTransno()!=0)
					finalStruct.setTransno(tmpStruct.getTransno());
				if(tmpStruct.getClose()!=0)
					finalStruct.setClose(tmpStruct.getClose());
				if(tmpStruct.getHigh()!=0)
					finalStruct.setHigh(tmpStruct.getHigh());
				if(tmpStruct.getLow()!=0)
					finalStruct.setLow(tmpStruct.getLow());
				if(tmpStruct.getOpen()!=0)
					finalStruct.setOpen(tmpStruct.getOpen());
				if(tmpStruct.getVolume()>finalStruct.getVolume())
					finalStruct.setVolume(tmpStruct.getVolume());
			}
			if(newAdded){
				// fillI is -1 when the list is empty, so the new bar goes at index 0; otherwise it
				// goes right after the last bar.
				fillI+=1;
				double o, h, l, c;
				long vol;
				o = finalStruct.getOpen();
				h = finalStruct.getHigh();
				l = finalStruct.getLow();
				c = finalStruct.getClose();
				vol = finalStruct.getVolume();
				// A bar is added only when all four prices are non-zero. The transaction number is
				// still recorded below either way.
				if(o!=0 && h!= 0 && l!=0 && c!=0){
					chartData.addOrUpdate(fillI, groupTime, o, h, l, c, vol);
					chartData.prevSsVol = finalStruct.getVolume();
					chartData.maxTime = groupTime;
				}				
				long recTransNo = finalStruct.getTransno();
				chartData.maxTransNo = recTransNo;							
			}else{
				 // Snapshot volume is treated as cumulative, so a positive volume not above the
				 // last applied one is stale and changes nothing.
				 if(finalStruct.getVolume() > 0 && finalStruct.getVolume() <= chartData.prevSsVol)return false;
				 double o, h, l, c;
				 long vol;
				 if(finalStruct.getOpen()!=0 && finalStruct.getHigh()!= 0 && finalStruct.getLow()!=0 && finalStruct.getClose()!=0){
					 o = oList.get(fillI);
					 if(o == 0)
						 o = finalStruct.getOpen();
					 h = hList.get(fillI);
					 h = Math.max(h, finalStruct.getHigh());
					 l = lList.get(fillI);
					 l = Math.min(l, finalStruct.getLow());
					 
					 if(finalStruct.getClose()>0) c = finalStruct.getClose(); else
					 c = cList.get(fillI);
					 if(o != 0){
					 if(h != 0){
					 if(l != 0){
					 if(c != 0){
						 // Adds only the growth since the last snapshot. A bar volume of 5000 with
						 // prevSsVol 1200 and snapshot 1500 gives 5300.
						 vol = vList.get(fillI) + finalStruct.getVolume() - chartData.prevSsVol;
						 // Relabels the bar with today, so a week or month bar carries its latest
						 // trading day.
						 tList.set(fillI, groupTime);
						 chartData.addOrUpdate(fillI, groupTime, o, h, l, c, vol);
						 chartData.prevSsVol = finalStruct.getVolume();
						 chartData.maxTime = groupTime;
						}}}}
					 long recTransNo = finalStruct.getTransno();
					 chartData.maxTransNo = recTransNo;
					} 
			}
	 		
	 		return false;
	 	}
	 	
	 	
	 	

	 	
	 
	 
	 
		/**
		 * Parses both labels with the interval's format and compares their group values. On a
		 * parse failure the stack trace is printed and that time stays 0.
		 */
		private static boolean isSameGroup(String interval, String time1,
				String time2) {
			TimeGroupper group = getTimeGroupper(interval);
			SimpleDateFormat fmt = getTimeFmt(interval);
			long t1 = 0, t2 = 0;
			try {
				t1 = fmt.parse(time1).getTime();
				t2 = fmt.parse(time2).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			return group.group(t1) == group.group(t2);
		}


	 	/**
	 	 * Builds an OriginalData from raw rows. Returns null for a null list. The caller's list is
	 	 * sorted in place. An empty list gives empty lists and leaves maxTime unset.
	 	 */
	 	public static OriginalData createChartData( String code, List<String> strValueList, String field) {
		 
		if(strValueList == null) return null;
		Pattern commaPtn = Pattern.compile("\\,");
		String[] strValues = null;
		long time = -1;
		long lastGpTime = 0;
		String lastGpTime_M = "0";
		int fillI = -1;
		
		// Rounds the capacity up to a tier; 50 rows gives 72, while 300 rows stays 300.
		int initSize = getInitSize(strValueList.size());
		ArrayList<String>   tList = new ArrayList<String>(initSize); 
		ArrayList<Long>	   vList = new ArrayList<Long>(initSize);
		ArrayList<Double>   oList = new ArrayList<Double>(initSize);
		ArrayList<Double>   hList = new ArrayList<Double>(initSize);
		ArrayList<Double>   lList = new ArrayList<Double>(initSize);
		ArrayList<Double>   cList = new ArrayList<Double>(initSize);
		
		TimeGroupper groupper = getTimeGroupper(field);
		SimpleDateFormat sdf = getTimeFmt(field);

		// Rows are sorted by their leading epoch-milliseconds field. Rows that are empty or have
		// no comma sort before all others.
		Collections.sort(strValueList, new Comparator<String> () {
			@Override
			public int compare(String lhs, String rhs) {
				boolean lValid = !TextUtils.isEmpty(lhs)&&lhs.contains(",");
				boolean rValid = !TextUtils.isEmpty(rhs)&&rhs.contains(",");
				if(lValid&&rValid){
						long lhslong = Long.parseLong(lhs.substring(0, lhs.indexOf(",")));
					long rhslong = Long.parseLong(rhs.substring(0, rhs.indexOf(",")));
					return lhslong<rhslong?-1:(lhslong==rhslong?0:1);
			}
			return lValid==rValid?0:(lValid?1:-1);
		}});
		// Minute fields are bucketed by formatted label, not by the grouper.
		if(isMin(field)){
			String today = getToday(code);
			int size = strValueList.size();
			for(int i= 0; i< size; i++){
				strValues = commaPtn.split(strValueList.get(i));
				time = Long.parseLong(strValues[0]);
				Date date = new Date(time);
				String realDate = sdf.format(date);
				// Only rows starting with today's trading-day string are relabelled by
				// DateFormat4HS. Rows from earlier days keep their raw minute label.
				if(today != null && realDate.indexOf(today) == 0){
					realDate = DateFormat4HS(code, realDate, field);
				}
				String groupTime_M = realDate;
				double o = Double.parseDouble(strValues[1]);
				double h = Double.parseDouble(strValues[2]);
				double l = Double.parseDouble(strValues[3]);
				double c = Double.parseDouble(strValues[4]);
				long vol = Long.parseLong(strValues[5]);
				
				// lastGpTime_M starts at "0", so the first row opens a bar. Rows with the same
				// label as the previous one merge: the open stays, high and low widen, and the
				// close and volume take the latest row.
				if(groupTime_M != null && lastGpTime_M != null && !lastGpTime_M.equals(groupTime_M)){
					tList.add(groupTime_M);
					oList.add(o);
					hList.add(h);
					lList.add(l);
					cList.add(c);
					vList.add(vol);
					fillI++;
				} else {
					hList.set(fillI, Math.max(hList.get(fillI), h));
					lList.set(fillI, Math.min(lList.get(fillI), l));
					cList.set(fillI, c);
					vList.set(fillI, vol);
				}
				lastGpTime_M = groupTime_M;
			}
		} else {
			int size = strValueList.size();
			for(int i= 0; i< size; i++){
				strValues = commaPtn.split(strValueList.get(i));
				time = Long.parseLong(strValues[0]);
				// lastGpTime starts at 0, so a new bar opens whenever this group value differs
				// from the previous row's.
				long groupTime = groupper.group(time);
				
				double o = Double.parseDouble(strValues[1]);
				double h = Double.parseDouble(strValues[2]);
				double l = Double.parseDouble(strValues[3]);
				double c = Double.parseDouble(strValues[4]);
				long vol = Long.parseLong(strValues[5]);
				
				if(lastGpTime != groupTime){
					tList.add(sdf.format(new Date(time)));
					oList.add(o);
					hList.add(h);
					lList.add(l);
					cList.add(c);
					vList.add(vol);
					fillI++;
				} else {
					// The label follows the latest row in the bucket, so a week bar is labelled
					// with its last day present.
					tList.set(fillI, sdf.format(new Date(time)));
					hList.set(fillI, Math.max(hList.get(fillI), h));
					lList.set(fillI, Math.min(lList.get(fillI), l));
					cList.set(fillI, c);
					// The row volume replaces the bar's volume, except for the final row when
					// MQS.isLoginOn is false, where it is added instead.
					if(MQS.isLoginOn || i!=size-1)
						vList.set(fillI, vol);
					else
						vList.set(fillI, vList.get(fillI)+vol);
				}
				lastGpTime = groupTime;
			}
		}
		
		 OriginalData chartData = new OriginalData();
		 chartData.timeList = tList; 
		 chartData.openList = oList;
		 chartData.highList = hList;
		 chartData.lowList = lList;
		 chartData.closeList = cList;
		 chartData.volumeList = vList;
		 if(strValues!=null)
		 chartData.maxTime = sdf.format(new Date(time));
	
		return chartData;
	}


	/**
	 * Capacity tiers for the six parallel lists built in createChartData.
	 */
	private static int getInitSize(int size) {
		if(size < 32){
			return 32;
		}else if(size< 72){
			return 72;
		}else if(size< 108){
			return 108;
		}else if(size< 162){
			return 162;
		}else if(size< 240){
			return 240;
		}
		
		return size;
	}

 
 

	 
	 

	/**
	 * Minute fields format to yyyyMMddHHmm and all others to yyyyMMdd, in TIMEZONE. Each call
	 * returns a new instance, since SimpleDateFormat is not thread-safe to share.
	 */
	private static SimpleDateFormat getTimeFmt(String field) {
		SimpleDateFormat	sdf;
		if(isMin(field)){
			sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA);
		} else {
			sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		}
		sdf.setTimeZone(TIMEZONE);
		return sdf;
	}

	/**
	 * The I3 and I10 variants count as minute fields here, but getTimeGroupper has no case for
	 * them and returns null. The minute path in createChartData never uses the grouper.
	 */
	public static boolean isMin(String field) {
		
		return "I1".equals(field) || "I3".equals(field) || "I5".equals(field) || "I10".equals(field) || 
				"I15".equals(field) || "I30".equals(field)  || "I60".equals(field) 
				|| "I1A".equals(field) 	 || "I3A".equals(field)    || "I5A".equals(field) || "I10A".equals(field) || 
				"I15A".equals(field) || "I30A".equals(field) || "I60A".equals(field);
	}
	
	public static boolean is1Min(String field) {
		return "I1".equals(field) ||"I1A".equals(field);
	}
	
	public static boolean is3Min(String field) {
		return "I3".equals(field) ||"I3A".equals(field);
	}
	
	public static boolean is5Min(String field) {
		return "I5".equals(field) ||"I5A".equals(field);
	}
	
	public static boolean is15Min(String field) {
		
		return "I15".equals(field)||"I15A".equals(field);
	}
	
	public static boolean is30Min(String field) {
		return "I30".equals(field) ||"I30A".equals(field);
	}
	
	public static boolean is60Min(String field) {
		return "I60".equals(field) ||"I60A".equals(field);
	}
	
	
	public static boolean isDay(String type) {
		return "I100".equals(type) ||"I103".equals(type);
	}
	
	public static boolean isWeek(String type) {
		return "I101".equals(type) ||"I104".equals(type);
	}
	
	public static boolean isMonth(String type) {
		return "I102".equals(type) ||"I105".equals(type);
	}
	
	public static boolean isDayWeekMonth(String type) {
		return isDay(type)|| isWeek(type) || isMonth(type);
	}

	/**
	 * Returns null for any field without a case below. Minute groupers use an offset equal to the
	 * segment length, so the value is the segment's end: with 5-minute segments, 09:32 floors to
	 * 09:30 and becomes 09:35. Day values are midnight of the day. Week values fall five days
	 * after the week segment's start.
	 */
	protected static TimeGroupper getTimeGroupper(String field) {
		TimeGroupper result = null;
		if(is1Min(field)) {
			result = new FloorRegularGroupper(Date_19800107, MIN, MIN);
		} else if(is5Min(field)) {
			result = new FloorRegularGroupper(Date_19800107, 5 * MIN, 5 * MIN);
		} else if(is15Min(field)) {
			result = new FloorRegularGroupper(Date_19800107, 15 * MIN, 15 * MIN);
		} else if(is30Min(field)) {
			result = new FloorRegularGroupper(Date_19800107, 30 * MIN, 30 * MIN);
		} else if(is60Min(field)) {
			result = new FloorRegularGroupper(Date_19800107, HOUR, HOUR);
		} else if(isDay(field)) {
			result = new FloorRegularGroupper(Date_19800107, DAY, 0);
		} else if(isWeek(field)) {
			result = new FloorRegularGroupper(Date_19800107, 7 * DAY, 5 * DAY);
		} else if(isMonth(field)) {
			result = new MonthlyGroupper();
		}
		return result;
	}
 

	protected interface TimeGroupper {
		long group(long time);
	}

	protected static class FloorRegularGroupper implements ChartDataFormatter.TimeGroupper {
		
		private long refStart;
		protected long segLen;
		private long offset;

		public FloorRegularGroupper(long refStart, long segmentLen, long offset) {
			this.refStart = refStart;
			this.segLen = segmentLen;
			this.offset = offset;
		}
		
		@Override
		public long group(long time) {
			// Floors to a segment boundary counted from refStart, then adds offset. For times
			// before refStart, Java's % gives a negative remainder, so such times round up
			// instead.
			return time - (time - refStart) % segLen + offset;
		}

	}

	protected static class MonthlyGroupper implements TimeGroupper{

		// groups a time to the last day of its month
		@Override
		public long group(long time) {
			// Midnight on the 1st of the next month minus one DAY gives midnight on the last day
			// of this month. Calendar.add rolls December into January.
			Calendar cal = Calendar.getInstance(TIMEZONE);
			cal.setTimeInMillis(time);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.clear(Calendar.MINUTE);
			cal.clear(Calendar.SECOND);
			cal.clear(Calendar.MILLISECOND);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.add(Calendar.MONTH, 1);
			
			return cal.getTimeInMillis() - DAY;
		}
		
	}
	
	/**
	 * The long suffix keeps these products and later time arithmetic in long.
	 */
	public static final long		MIN								= 60 * 1000l;
	public static final long		HOUR							= MIN * 60;
	public static final long		DAY								= HOUR * 24;


	/**
	 * Runs each parameter in order into the same map. A null or empty list returns the map
	 * unchanged. A later result for an equal key replaces the earlier one.
	 */
	public static HashMap<TiParameter, List<Double>[]> calTiData(OriginalData originalData, List<TiParameter> tiParaList, HashMap<TiParameter, List<Double>[]> tiDataMap) {
		if(tiParaList != null && tiParaList.size() > 0) {
			for(int i = 0; i < tiParaList.size(); i++) {
				calTiData(originalData, tiParaList.get(i), tiDataMap);
			}
		} else {
			return tiDataMap;
		}
		return tiDataMap;
	}




	/**
	 * A null originalData, or a parameter with no calculator, leaves the map as it was. The data
	 * must be set before GetTIdata is called.
	 */
	public static HashMap<TiParameter, List<Double>[]> calTiData(OriginalData originalData, TiParameter param, HashMap<TiParameter, List<Double>[]> tiDataMap) {
		if(originalData == null)return tiDataMap;
		TiCalculator calculator = createCalculator(param);
		if(calculator != null) {
			calculator.setOringalData(originalData);
			tiDataMap.put(param, calculator.GetTIdata());
		}
		
		return tiDataMap;
	}




	/**
	 * Picks a calculator by the parameter's runtime class, checked in this order; other types give
	 * null.
	 */
	private static TiCalculator createCalculator(TiParameter tiParam) {
		TiCalculator c = null;
		if(tiParam instanceof MacdParameter) {
			c = new MacdCalculator((MacdParameter)tiParam);
		} else if(tiParam instanceof MaParameter) {
			c = new SmaCalculator((MaParameter)tiParam);
		} else if(tiParam instanceof SarParameter) {
			c = new SarCalculator((SarParameter)tiParam);
		} else if(tiParam instanceof SriParameter) {
			c = new SriCalculator((SriParameter)tiParam);
		} else if(tiParam instanceof BBollParameter) {
			c = new BBollCalculator((BBollParameter)tiParam);
		} 
		else if(tiParam instanceof VolParameter) {
			c = new VolCalculator((VolParameter)tiParam);
		} else if(tiParam instanceof ObvParameter) {
			c = new ObvCalculator((ObvParameter)tiParam);
		} 
		
		else if(tiParam instanceof RocParameter) {
			c = new RocCalculator((RocParameter)tiParam);
		}
		
		else if(tiParam instanceof MomParameter) {
			c = new MomCalculator((MomParameter)tiParam);
		} 
		
		else if(tiParam instanceof DmiParameter) {
			c = new DmiCalculator((DmiParameter)tiParam);
		} else if(tiParam instanceof StcParameter) {
			StcParameter stcPara = (StcParameter)tiParam;
			if(stcPara.getType() == 0) {
				c = new StcCalculator(stcPara);
			} else {
				c = new StcCalculator(stcPara);
			}
		} else if(tiParam instanceof EnvParameter) {
			c = new EnvCalculator((EnvParameter)tiParam);
		} else if(tiParam instanceof BWParameter) {
			c = new BWCalculator((BWParameter)tiParam);
		}
		
		else if(tiParam instanceof PBParameter) {
			c = new PBCalculator((PBParameter)tiParam);
		}
		
		else if(tiParam instanceof WillianParameter) {
			c = new WilliamCalcultor((WillianParameter)tiParam);
		}
		
		return c;
	}

	/**
	 * Each HHmm value becomes milliseconds after midnight: 1230 gives 30*60000 + 12*HOUR =
	 * 45,000,000. Values are in this order: am open, am close, cutoff, pm open, pm close. The
	 * defaults apply where the info field is null.
	 */
	private static long[] toTimeInfoArr(TradingTimeInfo info) {
		if(info == null) return null;
		 
		int[] times = { 930, 1200, 1230, 1300, 1600};
		long[] result = new long[5];
		if(info.getAmOpen() != null) times[0] = Integer.parseInt(info.getAmOpen());
		if(info.getAmClose() != null) times[1] = Integer.parseInt(info.getAmClose());
		if(info.getCutOff() != null) times[2] = Integer.parseInt(info.getCutOff());
		if(info.getPmOpen() != null) times[3] = Integer.parseInt(info.getPmOpen());
		if(info.getPmClose() != null) times[4] = Integer.parseInt(info.getPmClose());
		
		for(int i = 0; i < times.length; i++) {
			result[i] = times[i] % 100 * 60 * 1000l + times[i] / 100 * HOUR;
		}
		return result;
	}
	
	/**
	 * Clamps a time into trading hours: before the open goes to the open, after the close goes to
	 * the close. A time in the lunch break goes to the am close before the cutoff, or to the pm
	 * open from the cutoff on. With the defaults, 12:10 becomes 12:00 and 12:40 becomes 13:00.
	 */
	private static long ensureInInfoTime(long time, long[] timeInfoArr) {
		if(timeInfoArr != null) {
			long timeInDay = (time - Date_19800107) % (DAY);
			
			if(timeInDay < timeInfoArr[0]) {
				time = time - timeInDay + timeInfoArr[0];
			} else if(timeInDay > timeInfoArr[4]) {
				time = time - timeInDay + timeInfoArr[4];
			} else if(timeInDay > timeInfoArr[1] && timeInDay < timeInfoArr[3]) {
				if(timeInDay >= timeInfoArr[2]) {
					time = time - timeInDay + timeInfoArr[3];
				} else {
					time = time - timeInDay + timeInfoArr[1];
				}
			}
		}
		return time;
	}
	
	/**
	 * The same clamping on the last four HHmm characters of a time string, compared as strings.
	 * The passed TradingTimeInfo is changed: three-digit opens and closes get a leading 0 (the
	 * cutoff is not padded), so 930 becomes 0930 and a label ending 0915 is moved to 0930.
	 */
	private static String ensureInInfoTime(String time, TradingTimeInfo timeInfo) {
		if(timeInfo != null) {
			
			if(timeInfo.getAmOpen() != null && timeInfo.getAmOpen().length() == 3) timeInfo.setAmOpen("0" + timeInfo.getAmOpen());
			if(timeInfo.getAmClose() != null && timeInfo.getAmClose().length() == 3) timeInfo.setAmClose("0" + timeInfo.getAmClose());
			if(timeInfo.getPmOpen() != null && timeInfo.getPmOpen().length() == 3) timeInfo.setPmOpen("0" + timeInfo.getPmOpen());
			if(timeInfo.getPmClose() != null && timeInfo.getPmClose().length() == 3) timeInfo.setPmClose("0" + timeInfo.getPmClose());
			
			String result = time;
			int minS = time.length() - 4;
			String minStr = time.substring(minS);
			if(timeInfo.getAmOpen() != null && minStr.compareTo(timeInfo.getAmOpen()) < 0) {
				result = time.substring(0, minS) + timeInfo.getAmOpen();
			} else if(timeInfo.getPmClose() != null && minStr.compareTo(timeInfo.getPmClose()) > 0) {
				result = time.substring(0, minS) + timeInfo.getPmClose();
			} else if(timeInfo.getAmClose() != null && timeInfo.getPmOpen() != null && timeInfo.getCutOff() != null) {
				if(minStr.compareTo(timeInfo.getAmClose()) > 0 && minStr.compareTo(timeInfo.getPmOpen()) < 0) {
					if(minStr.compareTo(timeInfo.getCutOff()) >= 0) {
						result = time.substring(0, minS) + timeInfo.getPmOpen();
					} else {
						result = time.substring(0, minS) + timeInfo.getAmClose();
					}
				}
			}
			return result;
		}
		return time;
	}
	
	/**
	 * Builds an MQS trading-time key from the security type. Index types take the part after the
	 * first dot, so their codes need one. Futures take the part before it. Other types give no key
	 * and a null result.
	 */
	public static TradingTimeInfo getTimeInfo(String code) {
		if(code == null) return null;
		
		TradingTimeInfo info = null;
		String key = null;
		String[] codes = code.split("\\.");
		int secType=GroupingController.getSecurityType(code);
		switch (secType) {
		
		case GroupingController.INDEX:
			key = "HSIL." + codes[1];
			break;
			 
		case GroupingController.INDEX_SH:
			key = "CSI." + codes[1];
			break;
			
		case GroupingController.STOCK_SH:
			key = "CIIS." + code;
			break;
			
		case GroupingController.STOCK:
			key = "MDF." + code;
			break;
			
		case GroupingController.FUTURE:
			key = "PRS." + codes[0];
			break;
	 
		}
		if(key != null && !"".equals(key)) info = MQS.getTradingTime(key);
		return info;
	}
	
	/**
	 * Codes that GroupingController reports as SH get the SH trading day; all others get the HK
	 * one. A null from MQS is fetched again on the next call.
	 */
	public static String getToday(String code) {
		String today = null ;
		if(TRADINGDAY_HK == null)
			TRADINGDAY_HK = MQS.getToday_HK();
		if(TRADINGDAY_SH == null)
			TRADINGDAY_SH = MQS.getToday_SH();
			
		if(GroupingController.is_SH_Code(code)){
			today = TRADINGDAY_SH;
		}else{
			today = TRADINGDAY_HK;
		}
		return today;
	}

	 /**
	  * Matches case-insensitively and returns the interval in minutes. Any unmatched code,
	  * including I5S1 and I5S2, gives 5.
	  */
	 public static synchronized int GetChartType(String fid)  {
		 	int chartType = 5;
		    if("I1".compareToIgnoreCase(fid) == 0 || "I1A".compareToIgnoreCase(fid) == 0 )chartType = 1; else 
			if("I3".compareToIgnoreCase(fid) == 0     || "I3A".compareToIgnoreCase(fid) == 0 )chartType = 3; else 
			if("I10".compareToIgnoreCase(fid) == 0    || "I10A".compareToIgnoreCase(fid) == 0 )chartType = 10; else 
			if("I5".compareToIgnoreCase(fid) == 0   || "I5S1".compareToIgnoreCase(fid) == 0 || 
			   "I5S2".compareToIgnoreCase(fid) == 0 || "I5A".compareToIgnoreCase(fid) == 0 )chartType = 5; else 
			if("I15".compareToIgnoreCase(fid) == 0    || "I15A".compareToIgnoreCase(fid) == 0 )chartType = 15; else 
			if("I30".compareToIgnoreCase(fid) == 0    || "I30A".compareToIgnoreCase(fid) == 0 )chartType = 30; else 
			if("I60".compareToIgnoreCase(fid) == 0    || "I60A".compareToIgnoreCase(fid) == 0 )chartType = 60;
			return chartType;
	 }
	
	/**
	 * Splits a 12-character yyyyMMddHHmm label into day and HHmm. GroupingController.groupMin maps
	 * the HHmm to its grouped value, and the day is put back in front. A label of any other length
	 * gives null.
	 */
	private static synchronized String DateFormat4HS(String code, String date, String fid) {
		String result = null;
		if(date.length() == 12){
			String day = date.substring(0,8);
			String time = date.substring(8);
			int chartType = GetChartType(fid);
			int secType=GroupingController.getSecurityType(code);
			result = GroupingController.groupMin(code, secType, chartType, time);
			result = day+result;
		}
		return result;
	}
}
