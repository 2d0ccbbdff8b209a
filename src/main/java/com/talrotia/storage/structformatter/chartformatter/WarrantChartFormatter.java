/*
 * Parses daily warrant statistics rows into a ChartMainMap4Warrant keyed by yyyyMMdd date. Each
 * row yields bid and ask volumes, outstanding amounts, volatility figures and close. It also
 * derives an "others" volume as shares traded minus both lp volumes. When the warrant count rises
 * from one row to the next, the row's lp and others volumes move into the "further" fields. Rows
 * with no shares traded are left out, and the stock code comes from the first row.
 */
package com.talrotia.storage.structformatter.chartformatter;

import com.talrotia.storage.struct.fieldstruct.chartstruct.ChartDataStruct4Warrant;
import com.talrotia.storage.struct.fieldstruct.chartstruct.ChartMainMap4Warrant;
import com.talrotia.storage.structformatter.FieldFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WarrantChartFormatter extends FieldFormatter{

	private static WarrantChartFormatter chartFormatter;
	
	private WarrantChartFormatter(){}
	
	/**
	 * Lazily creates the single instance on first call.
	 */
	public static WarrantChartFormatter getInstance(){
		if(chartFormatter==null){
			chartFormatter=new WarrantChartFormatter();
		}
		return chartFormatter;
	}
	/**
	 * Single-value updates are not supported and yield null.
	 */
	@Override
	public synchronized Object formatString(String value) {
		return null;
	}

	/**
	 * Each row must have, in order: code, millis, avg buy price, lp buy, avg sell price, lp sell,
	 * outstanding, outstanding %, shares traded, warrant count, iv, hv20, rs19, rsi14, underlying
	 * hv, close. A shorter row throws an index error.
	 */
	@Override
	public synchronized Object formatList(List<String> value) {
		if(value!=null){
			List<String> chartList=value;
			String valueString;
			ChartDataStruct4Warrant chartMainStruct;
			String dateString;
			Date date;
			SimpleDateFormat format;
			String realDate;
			ChartMainMap4Warrant chartData=new ChartMainMap4Warrant();
			Long previousNo4Warr=null;
			Long currentNo4Warr=null;
			String stockCode=null;
			long others;
			String[] values;
			int indexofValue;
			Long lpBuy;
			Long lpSell;
			Long sharestraded;
			for(int i=0;i<chartList.size();i++){
				chartMainStruct=new ChartDataStruct4Warrant();
				valueString=chartList.get(i);
				values=valueString.split(",");
				// One malformed row (no comma or an empty code) discards the whole batch by
				// returning null.
				if(values==null||values.length<=1||values[0].isEmpty()){
					return null;
				}
				indexofValue=0;
				chartMainStruct.setStockCode(values[indexofValue++]);
				if(stockCode==null)stockCode=chartMainStruct.getStockCode();
				chartMainStruct.setDate(values[indexofValue++]);
				dateString=values[1];
				date=new Date(Long.parseLong(dateString));
				// Formats in the JVM default time zone, unlike the daily and minute formatters,
				// which use GMT+08:00.
				format=new SimpleDateFormat("yyyyMMdd");
				realDate=format.format(date);					

				chartMainStruct.setDate(realDate);
				
				chartMainStruct.setAvgpricebuy(Double.valueOf(values[indexofValue++]));
				chartMainStruct.setLpbuy(Long.valueOf(values[indexofValue++]));
				chartMainStruct.setAvgpricesell(Double.valueOf(values[indexofValue++]));
				chartMainStruct.setLpsell(Long.valueOf(values[indexofValue++]));
				chartMainStruct.setOutstanding(Long.valueOf(values[indexofValue++]));
				chartMainStruct.setOutstandingpercent(Double.valueOf(values[indexofValue++]));
				chartMainStruct.setSharestraded(Long.valueOf(values[indexofValue++]));
				chartMainStruct.setNoofwar(Long.valueOf(values[indexofValue++]));
				chartMainStruct.setIv(Double.valueOf(values[indexofValue++]));
				chartMainStruct.setHv20(Double.valueOf(values[indexofValue++]));
				chartMainStruct.setRs19(Double.valueOf(values[indexofValue++]));
				chartMainStruct.setRsi14(Double.valueOf(values[indexofValue++]));
				chartMainStruct.setUnderlyhv(Double.valueOf(values[indexofValue++]));
				chartMainStruct.setClose(Double.valueOf(values[indexofValue++]));
				
				// The previous warrant count is taken from the prior row even if that row was not
				// added to the map.
				previousNo4Warr=currentNo4Warr;
				
				{
					currentNo4Warr=chartMainStruct.getNoofwar();

					/**其他 = 成交股量 - 细单成交股数(买) - 细单成交股数(卖)  ***非常重要***/
					lpBuy = chartMainStruct.getLpbuy();
					lpSell = chartMainStruct.getLpsell();
					sharestraded=chartMainStruct.getSharestraded();
					others = sharestraded;
					chartMainStruct.setDraw(true);
					if(lpBuy!=null&&lpSell!=null){
						// Example: 1000 shares traded, lp buy 300 and lp sell 200 give others 500;
						// with lp buy 700 and lp sell 400, others is -100 and the row is marked
						// not to draw.
						others = sharestraded - lpBuy - lpSell;
						chartMainStruct.setOthers4Common(others);
					}
					/** Others < 0则不照画 -- */
					if(others < 0){
						chartMainStruct.setDraw(false);
					}
					// Needs a prior row; when the count rose by at least 1 (e.g. 10 to 11), the lp
					// volumes are shifted to the "further" fields and the common ones are nulled
					// so they are not drawn.
					if(previousNo4Warr!=null&&currentNo4Warr!=null&&(currentNo4Warr-previousNo4Warr)>=1){
						//没上一条数据的只在前就不执行这个操作;没有current的说明是最后一条数据,只有一条数据的根本就不用执行这个操作.
						chartMainStruct.setFurtherSell(chartMainStruct.getLpsell());//下期细单成交股数(卖)
						chartMainStruct.setFurtherBuy(chartMainStruct.getLpbuy());//下期细单成交股数(买)
						chartMainStruct.setOthers4Further(chartMainStruct.getOthers4Common());//下期合计 其他 
						chartMainStruct.setLpsell(null);//不该画了就是不画
						chartMainStruct.setLpbuy(null);//不该画了就是不画
						chartMainStruct.setOthers4Common(null);//不该画了就是不画
					}
				}
				
				// Only rows with positive shares traded are stored, so zero-volume days still
				// update previousNo4Warr but never appear in the map.
				if(sharestraded>0){
					chartData.addToMap(chartMainStruct.getDate(), chartMainStruct);
				}
			}
			
			// The map is always non-null here, so the stock code from the first row is always set.
			if(chartData!=null){
				chartData.setStockStock(stockCode);
			}	
			return chartData;
		}
		return null;
	}
	@Override
	public String getField() {
		return null;
	}
	
}
