/*
 * Turns intraday trade ticks and minute history into time-bucketed chart rows, and keeps a
 * per-code, per-field indicator cache like the daily formatter. Both format methods return a list
 * of single-entry maps from a bucket key to the row's raw string fields. GroupingController maps
 * each minute to its bucket using the security type of code and the chart type of field. Only
 * minutes on the current trading day from ChartDataFormatter.getToday are bucketed. Ticks are
 * keyed as trading day plus bucket.
 */
package com.talrotia.storage.structformatter.chartformatter;

import com.talrotia.chart.ui.ti.ChartDataFormatter;
import com.talrotia.storage.struct.fieldstruct.chartstruct.ChartData;
import com.talrotia.storage.structformatter.FieldFormatter;
import com.talrotia.storage.structformatter.chartformatter.grouping.GroupingController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 分时格式化类
 * */
public class M_ChartFormatter extends FieldFormatter implements ChartFormatter {

	private static M_ChartFormatter chartFormatter;
	/**
	 * Shared minute formatter; formatList resets its zone to GMT+08:00 on every call before
	 * formatting.
	 */
	private static SimpleDateFormat sfd4Minuter;
	
	private Map<String,Map<String,Map<String,Object[]>>> tiMap=Collections.synchronizedMap(new HashMap<String,Map<String,Map<String,Object[]>>>());
	
	private M_ChartFormatter(){}
	@Override
	public String getField() {

		return null;
	}

	static{
		sfd4Minuter=new SimpleDateFormat("yyyyMMddHHmm");
	}
  
	public synchronized static M_ChartFormatter getInstance(){
		if(chartFormatter==null){
			chartFormatter=new M_ChartFormatter();
		}
		return chartFormatter;
	}

	/**
	 * 时间格式化,给分时用:按周期分组后的HHmm
	 * @param hour
	 * @param min
	 * @return
	 */

	private synchronized String TimeFormat(String hour,String min){
		// Concatenates hour and minute ("09" and "31" give "0931") and asks GroupingController for
		// the bucket of that time.
		int secType = GroupingController.getSecurityType(code);
		int chartType = ChartDataFormatter.GetChartType(field);
		String result=GroupingController.groupMin(code, secType, chartType,hour+min);	
		return result;
	}
	/**
	 * 历史数据时间格式化 yyyyMMddHHmm,按周期分组
	 * @return
	 */
	private static synchronized String DateFormat4HS(String code,String date,String fid){
		// Accepts only 12-character yyyyMMddHHmm input; it keeps the 8-digit day, replaces the
		// 4-digit time with its bucket, and returns null for any other length.
		String result=null;
		if(date.length()==12){
			String day=date.substring(0, 8);
			String time=date.substring(8);
			int chartType = ChartDataFormatter.GetChartType(fid);
			int secType = GroupingController.getSecurityType(code);
			result=GroupingController.groupMin(code, secType, chartType,time);
			result=day+result;
		}
		return result;
	}
		
	/**
	 * Value is a '#'-separated list of '|'-separated records, and records without exactly six
	 * parts are skipped. Only trade types blank or "U" with a non-empty "HH:mm" time in part 4 are
	 * kept. The result is null if no trading day is known or the value is blank.
	 */
	@Override
	public synchronized Object formatString(String value) {
		String mTradingDay = ChartDataFormatter.getToday(code);
		if(mTradingDay==null)return null;
		
		String valueString=value;
		List<HashMap<String, String[]>> returnData=null;
		if(valueString!=null&&!valueString.trim().equals("")){
			String[] values=valueString.split("#");
			String data=null;
			String[] datas=null;
			String transType=null;
			String dateString=null;
			String[] dates=null;
			String realTime4Max="";
			String date;
			String reTime="";
			String realtime;
			String groupedTime;
			returnData=new ArrayList<HashMap<String,String[]>>();
			HashMap<String,String[]> temData=null;
			for(int i=0;i<values.length;i++){
				temData=new HashMap<String,String[]>();
				data=values[i];
				// The limit of 6 keeps any further '|' inside the last part instead of creating
				// extra parts.
				datas=data.split("\\|", 6);
				if(datas.length!=6){
					continue;
				}
				transType=(datas[2]!=null&&!datas[2].equals(""))?datas[2]:" ";
				if((transType.equals(" ")||transType.equals("U"))&&datas[4]!=null&&!datas[4].equals("")){
					dateString=datas[4];
					dates=dateString.split(":");
					groupedTime=TimeFormat(dates[0], dates[1]);		
					date=mTradingDay+groupedTime;
					if(reTime.equals("")){
						reTime=date;
					}
					realtime=mTradingDay+dates[0]+dates[1];
					// Plain string comparison works as a time order because every value is trading
					// day plus four digits.
					if(realtime.compareTo(realTime4Max)>0){
						realTime4Max=realtime;
					}
					if(realTime4Max!=null&&!"".equals(realTime4Max)&&values!=null){
						// Part 4 is rewritten to "bucketKey|latestTimeSoFar"; e.g. a tick at 09:31
						// in a five-minute bucket ending 0935 stores the 0935 key and the latest
						// raw minute seen up to that record.
						datas[4]=date+"|"+realTime4Max;
						temData.put(date, datas);
					}
					if(temData!=null){
						returnData.add(temData);
					}
				}
			}	
		}
		return returnData;
	}
	
	/**
	 * Converts "millis,..." history rows to yyyyMMddHHmm in GMT+08:00 and replaces field 0 with
	 * that key. Only rows on the current trading day are bucketed; rows from earlier days, or all
	 * rows when no trading day is known, keep their raw minute.
	 */
	@Override
	public synchronized Object formatList(List<String> value) {		
		if(value==null)return null;
		
		String mTradingDay=ChartDataFormatter.getToday(code);	
		List<HashMap<String, String[]>> returnData=null;
		if(value!=null){
			List<String> chartList=value;
			String[] values;
			String dateString;
			Date date;
			String realDate;
			String maxDate = null;
			String groupedDate;
			returnData=new ArrayList<HashMap<String,String[]>>();
			HashMap<String,String[]> temData=new HashMap<String,String[]>();
			for(int i=0;i<chartList.size();i++){
				String valueString=chartList.get(i);
				values=valueString.split(",");
				dateString=values[0];
				date=new Date(Long.parseLong(dateString));
				sfd4Minuter.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
				realDate=sfd4Minuter.format(date);	
				if(maxDate==null)maxDate=realDate;
				groupedDate=realDate;
				if(mTradingDay!=null&&realDate.indexOf(mTradingDay)==0){
					groupedDate=DateFormat4HS(code,realDate,field);
				}
				if(groupedDate!=null&&!"".equals(groupedDate)&&values!=null){
					values[0]=groupedDate;
					temData=new HashMap<String,String[]>();
					temData.put(groupedDate, values);
					if(temData!=null){
						returnData.add(temData);
					}
				}
			}
		
		}
		return returnData;
	}
	
	/**
	 * Value holder for index price, future price and premium; futureCode has no accessor, and
	 * toString prints the three prices.
	 */
	public static class FurtureChart5Min{
		Double price4Index;
		Double price4Future;
		Double premium;
		String futureCode;
		public Double getPrice4Index() {
			return price4Index;
		}
		public void setPrice4Index(Double price4Index) {
			this.price4Index = price4Index;
		}
		public Double getPrice4Future() {
			return price4Future;
		}
		public void setPrice4Future(Double price4Future) {
			this.price4Future = price4Future;
		}
		public Double getPremium() {
			return premium;
		}
		public void setPremium(Double premium) {
			this.premium = premium;
		}
		public String toString(){
			return "price4Index= "+price4Index+"\tprice4Future= "+price4Future+"\tpremium= "+premium;
		}
	}
	
	/**
	 * List variant does nothing and returns null.
	 */
	@Override
	public synchronized ChartData setTI(String code, String field, List<String> tiNames) {
		return null;
	}
	/**
	 * Merges tiNames into the per-code, per-field cache, creating nested maps as needed; it always
	 * returns null.
	 */
	@Override
	public synchronized ChartData setTI(String code, String field, Map<String, Object[]> tiNames) {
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
		return chartTiData;
	}
}
