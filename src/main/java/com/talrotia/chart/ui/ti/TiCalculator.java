/*
 * Serves as the base for indicator calculators: a subclass produces its lines through GetTIdata
 * and their names through getSubTiName, and Format turns them into a ChartTIMap keyed by line
 * name. Price data must be set through setOringalData before Format is called, because Format
 * reads its time list. Each line is aligned to the dates from the newest one backwards.
 */
package com.talrotia.chart.ui.ti;

import com.talrotia.storage.struct.fieldstruct.chartstruct.ChartTIMap;
import com.talrotia.storage.struct.fieldstruct.chartstruct.TILineMap;
import com.talrotia.storage.struct.fieldstruct.chartstruct.tilinestruct.TiPointStruct;

import java.util.List;

public abstract class TiCalculator {

	public OriginalData oringalData=null;
	
	private boolean    bAllupdate=true;
	
	
	public OriginalData getOringalData() {
		return oringalData;
	}

	public void setOringalData(OriginalData oringalData) {
		this.oringalData = oringalData;
	}
	
	public ChartTIMap Format(){
		List[]      TiData   =GetTIdata();
		getBasicPara();
		String[]    subTiName=getSubTiName();
		
		ChartTIMap tiMap=new ChartTIMap();
		List<String> dateList=oringalData.getTimeList();
		
		// Only as many lines as there are names get formatted; five lists with two names give two
		// lines, and a null name array gives none.
		int lenOfTi=0;
		if(TiData!=null) lenOfTi=TiData.length;
		if(subTiName!=null){
			if(lenOfTi>subTiName.length) lenOfTi=subTiName.length;
		}else{
			lenOfTi=0;
		}
		
		for(int i=0;i<lenOfTi;i++){
			List   TiList      =TiData[i];
			String subTiNametemp=subTiName[i];
			HandleOneLine(TiList,dateList,tiMap,subTiNametemp,bAllupdate);
		}
		
		return tiMap;
	}
	
	
	
	
	/**
	 * Maps the values of one line onto the dates, aligned from the latest entry backwards.
	 */
	private static void HandleOneLine(List<Double> TiList,List<String> dateList,ChartTIMap tiMap,String subTiName,boolean bAllupdate){
		TILineMap oneLine=new TILineMap();
		
		int dateIndex=-1;
		if(dateList!=null) dateIndex=dateList.size()-1;
		if(TiList!=null&&dateIndex>=0){
			int m=0;
			// Walking both lists from the end matches the newest value to the newest date; with 3
			// values and 5 dates, only the last 3 dates receive points. A repeated date keeps only
			// the value written to it last.
			for(int j=TiList.size()-1,i=dateList.size()-1;j>=0 && i>=0;j--,i--){
				TiPointStruct yValue = new TiPointStruct();
				yValue.setValue(TiList.get(j));
				oneLine.getTiLineMap().put(dateList.get(i), yValue);
				m++;
			}
		}
		
		// A line with no points is still recorded under its name, with a null value.
		if(oneLine.getTiLineMap().size()>=1){
			tiMap.getChartTiMap().put(subTiName, oneLine);
		}else{
			tiMap.getChartTiMap().put(subTiName, null);
		}
		
		// The unaligned source list is also kept under the same name.
		if(TiList!=null)
			tiMap.getChartTiList().put(subTiName, TiList);
	}
	
	
	/**
	 * For each of the first min(sma.length, smaName.length) entries, calls
	 * MultiCalculator.getSMADataList on the list with that period and then formats the list under
	 * that name.
	 */
	private static void HandleSMA(List TiList,List<String> dateList,ChartTIMap tiMap,int[] sma,String[] smaName,boolean bAllupdate){
		
		int lenOfSma=0;
		if(sma!=null) lenOfSma=sma.length;
		if(smaName!=null){
			if(lenOfSma>smaName.length) lenOfSma=smaName.length;
		}else{
			lenOfSma=0;
		}
		
		if(lenOfSma<=0||TiList==null) return;
		
		for(int k=0;k<lenOfSma;k++){
			MultiCalculator.getSMADataList(TiList, sma[k]);
			String subTiName=smaName[k];
			HandleOneLine(TiList,dateList,tiMap,subTiName,bAllupdate);
		}
		
		
		
	}
	
	
	
	public abstract List[] GetTIdata();
	
	
	public abstract TiParameter getBasicPara();
	
	
	public abstract String[] getSubTiName();
	
}
