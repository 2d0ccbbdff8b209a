/*
 * Computes an RSI line over close prices and an average of it, returned as the "Rsi" and "RSma"
 * lines in a two-slot array. The show flag, the RSI period and the average period all go to
 * MultiCalculator.calculateRsi, and the titles for both lines are registered again on the
 * parameter on each call.
 */
package com.talrotia.chart.ui.ti;

import com.talrotia.chart.ui.ti.parameter.SriParameter;

import java.util.ArrayList;
import java.util.List;

public class SriCalculator extends TiCalculator {

	public SriParameter para=null;
	
	
	private ArrayList[] resultData=new ArrayList[2];
	private String[]       subTiName={"Rsi","RSma"};
	
	
	public SriCalculator(SriParameter para) {
		super();
		this.para = para;
	}
	
	
	@Override
	public String[] getSubTiName() {
		String[] subTiNameTemp=para.getSubTiName();
		if(subTiNameTemp!=null&&subTiNameTemp.length>0) subTiName=subTiNameTemp;
		return subTiName;
	}

	@Override
	public TiParameter getBasicPara() {
		return para;
	}
	
	
	
	@Override
	public List[] GetTIdata() {
		// The open list must be non-empty, although only the close list is passed on.
		if(para==null||oringalData==null||oringalData.getCloseList()==null||oringalData.getOpenList()==null||oringalData.getOpenList().size()<1){
			return null;
		}
		
		
		int day = para.getDay();
		boolean bShowSma = para.getShowSma(); 
		int smaDay = para.getSmaDay();
		
		// Clearing before re-adding keeps titles from an earlier period out; for example, day 14
		// and smaDay 9 give the titles "14 RSI" and "9-SMA".
		para.RemovePara("Rsi");
		para.setPara("Rsi", para.getDay() + " RSI", "Rsi");
		para.setPara("Rsi", smaDay + "-SMA", "RSma");
		
		List<Double> cList=oringalData.getCloseList();
		
		ArrayList<Double> rsiList = new ArrayList<Double>();
		ArrayList<Double>  smaList = new ArrayList<Double>();
		
		
		// On failure null is returned, so the previous call's lines are not returned again.
		boolean bRet=MultiCalculator.calculateRsi(cList, rsiList, smaList, bShowSma, day, smaDay);
		if(bRet){
			resultData[0]=rsiList;
			resultData[1]=smaList;
		}else{
			return null;
		}
		
		
		return resultData;
	}

}
