/*
 * Produces up to five moving-average lines over the close prices for the chart. GetTIdata first
 * rebuilds the parameter's title-to-line labels for the chosen average kind. It then passes the
 * close list, the five periods and the five show flags to MultiCalculator.calculateMA, which fills
 * five output lists. The lists sit in a five-slot array that Format in TiCalculator pairs by index
 * with the names from getSubTiName.
 */
package com.talrotia.chart.ui.ti;

import com.talrotia.chart.ui.ti.parameter.MaParameter;

import java.util.ArrayList;
import java.util.List;

public class SmaCalculator extends TiCalculator {

	public MaParameter para=null;
	
	/**
	 * Slot i holds the line named subTiName[i], and the same array object is returned on every
	 * call.
	 */
	private List<Double>[] TiData=new ArrayList[5];
	private String[]       subTiName={"Sma1","Sma2","Sma3","Sma4","Sma5"};
	
	
	
	public SmaCalculator(MaParameter para) {
		super();
		this.para = para;
	}
	
	
	
	@Override
	public String[] getSubTiName() {
		// A non-empty name array from the parameter replaces the default names and stays in this
		// field for later calls.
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
		if(para==null||oringalData==null||oringalData.getCloseList()==null)
			return null;
		
		// Old "Sma" titles are dropped first so that labels from an earlier type or period do not
		// remain beside the new ones.
		para.RemovePara("Sma");
		// Type 0 labels the lines SMA, 1 labels them EMA and 2 labels them WMA; for example, day1
		// = 10 with type 1 registers the title "10-EMA" for line "Sma1". Any other type registers
		// no titles.
		if (para.getType() == 0) {
			para.setPara("Sma", para.getDay1() + "-SMA", "Sma1");
			para.setPara("Sma", para.getDay2() + "-SMA", "Sma2");
			para.setPara("Sma", para.getDay3() + "-SMA", "Sma3");
			para.setPara("Sma", para.getDay4() + "-SMA", "Sma4");
			para.setPara("Sma", para.getDay5() + "-SMA", "Sma5");
		}else if (para.getType() == 1) {
			para.setPara("Sma", para.getDay1() + "-EMA", "Sma1");
			para.setPara("Sma", para.getDay2() + "-EMA", "Sma2");
			para.setPara("Sma", para.getDay3() + "-EMA", "Sma3");
			para.setPara("Sma", para.getDay4() + "-EMA", "Sma4");
			para.setPara("Sma", para.getDay5() + "-EMA", "Sma5");
		} else if (para.getType() == 2) {
			para.setPara("Sma", para.getDay1() + "-WMA", "Sma1");
			para.setPara("Sma", para.getDay2() + "-WMA", "Sma2");
			para.setPara("Sma", para.getDay3() + "-WMA", "Sma3");
			para.setPara("Sma", para.getDay4() + "-WMA", "Sma4");
			para.setPara("Sma", para.getDay5() + "-WMA", "Sma5");
		}
		
		List<Double> cList=oringalData.getCloseList();
		ArrayList<Double> pLine1 = new ArrayList<Double>();
		ArrayList<Double> pLine2 = new ArrayList<Double>();
		ArrayList<Double> pLine3 = new ArrayList<Double>();
		ArrayList<Double> pLine4 = new ArrayList<Double>();
		ArrayList<Double> pLine5 = new ArrayList<Double>();
		
		
		int iDay1 =para.getDay1();
		int iDay2 =para.getDay2();
		int iDay3 =para.getDay3(); 
		int iDay4 =para.getDay4(); 
		int iDay5 =para.getDay5(); 
		int type  =para.getType(); 
		boolean bSma1 =para.getSma1();
		boolean bSma2 =para.getSma2();
		boolean bSma3 =para.getSma3(); 
		boolean bSma4 =para.getSma4(); 
		boolean bSma5 =para.getSma5(); 
		
		
		boolean bRet=MultiCalculator.calculateMA(cList,pLine1,pLine2,pLine3,pLine4,pLine5, iDay1, iDay2, iDay3, iDay4, iDay5, type, bSma1, bSma2, bSma3, bSma4, bSma5);
		// The five new lists are stored in the array only when the calculation reports success.
		if(bRet){
			TiData[0]=pLine1;
			TiData[1]=pLine2;
			TiData[2]=pLine3;
			TiData[3]=pLine4;
			TiData[4]=pLine5;
		}
		
		return TiData;
	}

}
